/*
 * Polls a condition while draining the main looper and fails the test after ten seconds; the 10 ms
 * sleep gives other threads time to post work before the next idle.
 */
package com.lorrovia.sdk.ubform

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf

/** Runs the paused main looper until [done] holds; other threads deliver to it meanwhile. */
fun idleUntil(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        assertTrue("timed out", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
