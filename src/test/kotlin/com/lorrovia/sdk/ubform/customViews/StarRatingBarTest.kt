/*
 * Robolectric tests of the star rating bar inside a live activity. A tap maps to a star that
 * reaches both the listener and the spoken descriptions, setting zero clears the per-star text,
 * and an accent colour tints all three layers of the star drawable.
 */
package com.lorrovia.sdk.ubform.customViews

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.accessibility.AccessibilityEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StarRatingBarTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val bar = StarRatingBar(activity).also { activity.setContentView(it) }
    private val ratings = mutableListOf<Int>()

    init {
        bar.setOnRatingBarChangeListener { ratings += it }
        // Idling the main looper after setContentView lets layout run, so the inner view has a
        // width to tap.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A down then an up at x, with y fixed at 10, acts as one tap on the inner rating view.
     */
    private fun tap(x: Float) = listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
        bar.view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), it, x, 10f, 0))
    }

    @Test
    fun aUsersRatingReachesTheListenerAndTheDescription() {
        assertEquals(5, bar.view.numStars)
        assertEquals("Select a rating from 1 to 5 stars", bar.contentDescription)
        assertTrue(bar.isFocusable)
        assertFalse(bar.view.isFocusable)

        // 70% across five stars lands in the fourth star, so the listener receives 4.
        tap(bar.view.width * 0.7f)
        assertEquals(listOf(4), ratings)
        assertEquals("4 stars, good", bar.view.contentDescription)
        bar.onPopulateAccessibilityEvent(AccessibilityEvent.obtain())
        // After an accessibility event, the wrapper's description is its prompt followed by the
        // current star text.
        assertEquals("Select a rating from 1 to 5 stars 4 stars, good", bar.contentDescription)
    }

    @Test
    fun ratingZeroClearsTheStarDescription() {
        bar.setRating(2)
        assertEquals(2, bar.getRating())
        bar.setRating(0)
        // Each setRating call also notifies the listener, in call order.
        assertEquals(listOf(2, 0), ratings)
        assertNull(bar.view.contentDescription)
    }

    @Test
    fun accentColorTintsTheThreeStarLayers() {
        bar.applyAccentColor(Color.RED)
        val stars = bar.view.progressDrawable as LayerDrawable
        (0..2).forEach { assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), stars.getDrawable(it).colorFilter) }
    }
}
