/*
 * Test helper that polls a condition while letting the paused Robolectric main looper run, so that
 * replies posted to the main thread get handled. It gives up after 20 s, with the last exception
 * as the cause.
 */
package com.calmezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits for replies of the stand-in server: the main looper is paused under Robolectric, so it is
 * idled until the condition holds.
 */
public final class Async {

	private Async() {
	}

	public static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		Exception last = null;
		while (true) {
			try {
				// An exception from the condition counts as not yet true and is kept for the
				// timeout error.
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet (e.g. no adapter before the first reply)
				last = e;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the stand-in server", last);
			}
			// Runs the tasks already queued on the main looper, then sleeps 20 ms so other threads
			// can post more.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper's clock forward, for postDelayed work. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
