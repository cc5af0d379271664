/*
 * Makes a FrameLayout wrapper the accessibility target for one child control. Subclasses supply
 * the child and the text spoken for it, and the wrapper marks itself focusable and important for
 * accessibility as it is constructed.
 */
package com.lorrovia.sdk.ubform.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/** Wraps an inner control, [view]: the wrapper takes focus and speaks [descriptionString] for it. */
abstract class AccessibilitySeekView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    abstract val view: View

    abstract val descriptionString: String

    init {
        isFocusable = true
        importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_YES
    }
}
