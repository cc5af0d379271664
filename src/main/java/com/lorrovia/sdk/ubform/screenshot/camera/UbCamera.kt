/*
 * Subclasses implement start, stop and takePicture, and report opening, closing and captured bytes
 * through the Callback given at construction. The preview may be null, and 4:3 is the default
 * ratio.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.content.Context

/** A camera that shows its frames on [preview] and reports to [callback]. */
internal abstract class UbCamera(val callback: Callback, val preview: UbPreview?) {

    abstract val isCameraOpened: Boolean

    abstract fun setDisplayOrientation(displayOrientation: Int)

    abstract fun start(context: Context): Boolean

    abstract fun stop()

    abstract fun takePicture()

    interface Callback {
        fun onCameraOpened()
        fun onCameraClosed()
        fun onPictureTaken(data: ByteArray)
    }

    companion object {
        val DEFAULT_ASPECT_RATIO: UbAspectRatio = UbAspectRatio.of(4, 3)
    }
}
