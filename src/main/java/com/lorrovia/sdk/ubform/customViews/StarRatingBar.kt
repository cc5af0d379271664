/*
 * Wraps a five-star RatingBar in an accessibility-aware container that exposes whole-number
 * ratings and accent tinting. The inner bar is hidden from accessibility services, so the
 * container speaks for it. When the rating changes, the listener writes a per-star description
 * onto the inner bar and sends an announcement. onPopulateAccessibilityEvent then merges that
 * description into the container's own text.
 */
package com.lorrovia.sdk.ubform.customViews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.RatingBar
import com.lorrovia.sdk.ubform.R

class StarRatingBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AccessibilitySeekView(context, attrs, defStyleAttr) {

    /**
     * Created lazily on first access, which the init block triggers through addView. The themed
     * wrapper context applies the custom rating bar style. Setting max equal to numStars with a
     * step of 1 keeps ratings whole, from 0 to 5.
     */
    override val view: RatingBar by lazy {
        RatingBar(ContextThemeWrapper(context, R.style.UbCustomRatingBar), null, 0).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            numStars = NUMBER_OF_STARS
            max = NUMBER_OF_STARS
            stepSize = 1f
            isFocusable = false
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    override val descriptionString: String by lazy {
        context.getString(R.string.ub_element_mood_select_rating, NUMBER_OF_STARS)
    }

    private val starStrings: Array<String> by lazy {
        context.resources.getStringArray(R.array.ub_element_mood_stars)
    }

    fun applyAccentColor(color: Int) {
        // The cast and the layer indices 0 to 2 require a LayerDrawable with at least three
        // layers; any other drawable throws here.
        val stars = view.progressDrawable as LayerDrawable
        stars.getDrawable(0).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(1).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        stars.getDrawable(2).setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
    }

    fun getRating(): Int {
        // Truncates the float rating, which is already whole because the step size is 1.
        return view.rating.toInt()
    }

    override fun onPopulateAccessibilityEvent(event: AccessibilityEvent?) {
        // Append the selected star's description, if any, to the general description
        contentDescription = view.contentDescription?.let { "$descriptionString $it" } ?: descriptionString
        super.onPopulateAccessibilityEvent(event)
    }

    fun setOnRatingBarChangeListener(onRatingChanged: (Int) -> Unit) {
        view.setOnRatingBarChangeListener { _, rating, _ ->
            val roundedRating = rating.toInt()
            // Maps ratings 1 to 5 onto array indices 0 to 4; for example, 3 stars reads
            // starStrings[2]. A rating of 0 gives -1 and clears the description, so only the
            // general text is announced.
            val starIndex = roundedRating - 1
            view.contentDescription = if (starIndex > -1) starStrings[starIndex] else null
            // The announcement makes onPopulateAccessibilityEvent rebuild the content description
            // from the description just set.
            sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            onRatingChanged(roundedRating)
        }
    }

    fun setProgressDrawable(drawable: LayerDrawable) {
        view.setProgressDrawableTiled(drawable)
    }

    fun setRating(rating: Int) {
        view.rating = rating.toFloat()
    }

    /**
     * Runs after the property delegates are set up, so descriptionString and view resolve here on
     * first use.
     */
    init {
        id = R.id.ub_element_star
        contentDescription = descriptionString
        addView(view)
    }

    companion object {
        private const val NUMBER_OF_STARS = 5
    }
}
