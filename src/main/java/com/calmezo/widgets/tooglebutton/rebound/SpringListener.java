package com.calmezo.widgets.tooglebutton.rebound;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;

/**
 * Interface that defines the callbacks for reacting to {@link Spring} state
 * changes.
 * 
 * @see BaseSpringSystem
 * @see Spring
 */
public interface SpringListener {

    /**
     * Call method invoked when a {@link Spring} is considered to be at rest.
     * The definition of what is at rest is defined by
     * {@link Spring#getRestDisplacementThreshold()} and
     * {@link Spring#getRestVelocityThreshold()}. This can be used to detect
     * when any animation chain using springs ends.
     */
    public void onSpringAtRest(Spring spring);

    /**
     * This method is invoked when the springs end state is changed using
     * {@link Spring#setEndValue(double)} . This is useful to reactivate an idle
     * spring.
     */
    public void onSpringEndStateChange(Spring spring);

    /**
     * This method is invoked when a {@link Spring}'s spring time/position value
     * is updated on the current Thread. We do not specify the Thread here
     * because outside of resetting a spring to a new start and end value, all
     * spring position updates will be invoked on that Thread.
     */
    public void onSpringUpdate(Spring spring);

    /**
     * This method is invoked when a spring is added to a {@link BaseSpringSystem}
     * to the active list of springs that will advance through the spring
     * system integration loop.
     */
    public void onSpringActivate(Spring spring);
}
