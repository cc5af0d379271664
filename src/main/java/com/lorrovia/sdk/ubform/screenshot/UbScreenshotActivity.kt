/*
 * Hosts the camera fragment in the content area and provides its two ways out: a gallery pick
 * whose result the fragment receives, and a jump to the annotation screen carrying the chosen uri
 * and its source as an extra.
 */
package com.lorrovia.sdk.ubform.screenshot

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatActivity
import com.lorrovia.sdk.ubform.screenshot.camera.UbCameraFragment
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme

/** The screenshot screen: takes a photo or picks one from the gallery for the annotation screen. */
class UbScreenshotActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, because after recreation the fragment manager restores the
        // fragment itself and replacing it would discard that restored instance.
        if (savedInstanceState == null) {
            // A missing theme extra falls back to the default fonts.
            val theme = intent.getParcelableExtra(ARGS_THEME) ?: UbInternalTheme()
            val fragment = UbCameraFragment.newInstance().apply { arguments = Bundle().apply { putParcelable(ARGS_THEME, theme) } }
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    /** Started from the fragment, so the pick reaches its onActivityResult with code 1001. */
    @Suppress("DEPRECATION")
    fun openGallery() {
        // If no fragment sits in the content area, nothing is opened.
        supportFragmentManager.findFragmentById(android.R.id.content)
            ?.startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001)
    }

    /** May be called from a background thread. */
    fun navigateToAnnotationScreen(uri: Uri, source: UbImageSource) = runOnUiThread {
        startActivity(Intent(this, UbAnnotationActivity::class.java).setData(uri).putExtra(EXTRA_SOURCE, source))
    }

    companion object {
        const val ARGS_THEME = "args_theme"
        const val EXTRA_SOURCE = "source"
    }
}
