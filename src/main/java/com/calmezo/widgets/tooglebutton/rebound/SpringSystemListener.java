package com.calmezo.widgets.tooglebutton.rebound;

import com.facebook.rebound.BaseSpringSystem;

/**
 * A listener that is notified when a {@link BaseSpringSystem} advances a stepping integrator.
 */
public interface SpringSystemListener {

    /**
     * Called before any integration takes place.
     */
    public void onBeforeIntegrate(final BaseSpringSystem springSystem);

    /**
     * Called after all integration has taken place.
     */
    public void onAfterIntegrate(final BaseSpringSystem springSystem);
}
