/*
 * until alternately drains the main looper and tests the condition, sleeping 20 ms between tries
 * so worker threads can post their replies, and fails with timed out after 10 seconds. settle
 * reuses it with a condition that becomes true after 1.5 seconds, so it always runs the looper for
 * that long.
 */
package com.zy.jq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until the app's worker threads have answered and the condition holds. */
public class Wait {

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition that holds on the
			// last pass still succeeds.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Lets pending replies arrive for a while and handles them. */
	public static void settle() {
		long end = System.currentTimeMillis() + 1500;
		until(() -> System.currentTimeMillis() > end);
	}
}
