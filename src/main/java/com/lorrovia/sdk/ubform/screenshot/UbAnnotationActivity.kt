/*
 * Displays the image at the launching intent's data uri in an ImageView built in code as the whole
 * content; a missing uri leaves the view blank.
 */
package com.lorrovia.sdk.ubform.screenshot

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView

/** The annotation screen in its plainest form: shows the image of its intent's uri. */
class UbAnnotationActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ImageView(this).apply { setImageURI(intent.data) })
    }
}
