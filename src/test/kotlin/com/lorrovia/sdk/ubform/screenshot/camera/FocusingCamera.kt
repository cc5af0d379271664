/*
 * Each Camera object created while this shadow is registered replaces last, so tests reach the
 * newest camera and its real parameters through it.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.hardware.Camera
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

/** Completes Robolectric's camera: it focuses at once and the 4-argument takePicture hands over a jpeg. */
@Implements(Camera::class)
class FocusingCamera : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    init {
        last = this
    }

    val real get() = camera

    @Implementation
    public override fun autoFocus(callback: Camera.AutoFocusCallback) = callback.onAutoFocus(true, camera)

    @Implementation
    fun takePicture(shutter: Camera.ShutterCallback?, raw: Camera.PictureCallback?, postview: Camera.PictureCallback?, jpeg: Camera.PictureCallback) =
        jpeg.onPictureTaken(JPEG, camera)

    companion object {
        // Read once from the test resource photo.jpg, and the !! fails if it is missing. Saved
        // files and gallery images are compared against these bytes.
        val JPEG = FocusingCamera::class.java.getResourceAsStream("/photo.jpg")!!.readBytes()
        lateinit var last: FocusingCamera
    }
}
