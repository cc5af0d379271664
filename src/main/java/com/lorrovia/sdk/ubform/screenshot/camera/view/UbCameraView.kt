/*
 * Joins a texture preview and a Camera1 camera in one layout. It fans the camera's single callback
 * out to every registered listener, passing this view along, and sets both the preview and the
 * camera to the display rotation once the view is attached to a window.
 */
package com.lorrovia.sdk.ubform.screenshot.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.lorrovia.sdk.ubform.screenshot.camera.UbCamera
import com.lorrovia.sdk.ubform.screenshot.camera.camera1.UbCamera1

/** Shows the back camera's preview and takes pictures with it. */
internal class UbCameraView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface Callback {
        fun onCameraOpened(cameraView: UbCameraView)
        fun onCameraClosed(cameraView: UbCameraView)
        fun onPictureTaken(cameraView: UbCameraView, data: ByteArray)
    }

    /**
     * Nothing here removes a listener, so each one added receives every later event.
     */
    private val callbacks = mutableListOf<Callback>()
    private val preview = UbTextureViewPreview(context, this)
    private val camera: UbCamera = UbCamera1(object : UbCamera.Callback {
        override fun onCameraOpened() = callbacks.forEach { it.onCameraOpened(this@UbCameraView) }
        override fun onCameraClosed() = callbacks.forEach { it.onCameraClosed(this@UbCameraView) }
        override fun onPictureTaken(data: ByteArray) = callbacks.forEach { it.onPictureTaken(this@UbCameraView, data) }
    }, preview)

    fun addCallback(callback: Callback) {
        callbacks += callback
    }

    fun start() {
        // start's boolean result is not passed on; callers learn of success through onCameraOpened
        // or isCameraOpened.
        camera.start(context)
    }

    val isCameraOpened get() = camera.isCameraOpened

    fun stop() = camera.stop()

    fun takePicture() = camera.takePicture()

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Surface.ROTATION_0 to ROTATION_270 are 0 to 3.
        val degrees = (display?.rotation ?: 0) * 90
        // The preview and the camera get the same degrees, e.g. ROTATION_90 gives 1*90 = 90; a
        // null display counts as 0.
        preview.setDisplayOrientation(degrees)
        camera.setDisplayOrientation(degrees)
    }
}
