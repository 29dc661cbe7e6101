package com.calmezo.widgets.tooglebutton.rebound;

import com.facebook.rebound.SpringLooper;

/**
 * A SpringLooper that is controlled via user code.
 * <p>
 * This SpringLooper can be used when you need total control over the order in 
 * which springs are advanced. This can be useful for applications that need to 
 * integrate springs by synchronizing with another animation system. By running 
 * within another system, rebound can avoid  conflicting with the animations of
 * that system.
 */
public class SteppingLooper extends SpringLooper {

    private boolean mStarted;
    private long mLastTime;

    public SteppingLooper() {
    }

    @Override
    public void start() {
        mStarted = true;
        // Restarting resets the clock, so stepping begins again from time zero.
        mLastTime = 0;
    }

    /***
     * Advances the spring system by the given interval and returns its idle
     * state. Returns false when not started or no spring system is attached.
     */
    public boolean step(long time) {
        if (mSpringSystem == null || !mStarted) {
            return false;
        }
        // time is an interval, not a timestamp: step(16) twice calls loop(16) and then loop(32).
        long currentTime = mLastTime + time;
        mSpringSystem.loop(currentTime);
        mLastTime = currentTime;
        return mSpringSystem.getIsIdle();
    }

    @Override
    public void stop() {
        // mLastTime is kept until the next start() resets it.
        mStarted = false;
    }
}
