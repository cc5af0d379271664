/*
 * Shows a host activity built from code and drives it step by step, printing each result instead
 * of asserting. HostActivity sets its theme and the server URL before anything else, starts the
 * SDK with app id "a" and keeps the Resolver that Lorrovia.start returns. HostAppExample reaches
 * the SDK's FeaturebillaStore through that Resolver and waits for the settings to load. It then
 * clicks the button and builds the screen that the click started from the very intent it recorded.
 */
package com.lorrovia.sdk.ubform.example

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.lorrovia.sdk.ubform.Lorrovia
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.customViews.StarRatingBar
import com.lorrovia.sdk.ubform.di.Resolver
import com.lorrovia.sdk.ubform.idleUntil
import com.lorrovia.sdk.ubform.screenshot.UbScreenshotActivity
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A host app's screen: starts the SDK, places a StarRatingBar and opens the SDK's camera screen. */
class HostActivity : AppCompatActivity() {
    lateinit var sdk: Resolver
    lateinit var stars: StarRatingBar
    lateinit var feedbackButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and before any view is made, so UbTheme is in place when
        // AppCompatActivity sets itself up and when StarRatingBar and Button read their
        // attributes.
        setTheme(R.style.UbTheme)
        super.onCreate(savedInstanceState)
        // Assigned before Lorrovia.start runs, the same order FeaturebillaTest keeps.
        Lorrovia.serverUrl = "http://127.0.0.1:8089"
        // Kept in a field so the run can later take FeaturebillaStore from it with get.
        sdk = Lorrovia.start(this, "a")
        stars = StarRatingBar(this)
        stars.setOnRatingBarChangeListener { println("host: the user rated $it stars") }
        feedbackButton = Button(this)
        feedbackButton.text = "Send feedback with a photo"
        // Started with an explicit intent; the run reads it back through nextStartedActivity and
        // passes it to buildActivity, so the screen sees the same intent.
        feedbackButton.setOnClickListener { startActivity(Intent(this, UbScreenshotActivity::class.java)) }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(stars)
            addView(feedbackButton)
        })
    }
}

/** Runs the host app under Robolectric and prints what it saw. */
@RunWith(RobolectricTestRunner::class)
class HostAppExample {
    @Test
    fun run() {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        println("host: rating control says \"${host.stars.contentDescription}\"")
        host.stars.setRating(4)

        val settings = host.sdk.get<FeaturebillaStore>().loadSettings()
        // idleUntil is polled until the load has finished, whether it succeeded or failed.
        idleUntil { settings.isCompleted }
        // getCompleted throws when the load failed, for example when nothing answers at serverUrl;
        // runCatching prints that failure instead of ending the run.
        println("host: feature settings ${runCatching { settings.getCompleted() }}")

        host.feedbackButton.performClick()
        val screen = Robolectric.buildActivity(UbScreenshotActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // No permission is granted in this run, so the denied panel is what UbCameraScreenTest
        // expects to be visible when camera access is missing.
        val denied = screen.findViewById<View>(R.id.ub_camera_access_denied_container).visibility == View.VISIBLE
        println("host: camera screen open, camera access ${if (denied) "not granted: it asks for it" else "granted"}")
    }
}
