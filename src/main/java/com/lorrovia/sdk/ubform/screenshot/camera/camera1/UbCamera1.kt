/*
 * Runs a device camera through the android.hardware.Camera API for preview and still capture.
 * start() picks the first back-facing camera, opens it, loads its preview and picture sizes into
 * two UbSizeMap groups, applies parameters and starts the preview, while stop() stops it and
 * releases the camera. adjustCameraParameters() picks sizes and rewrites every parameter, both on
 * open and whenever the preview reports a surface change. The two rotation helpers turn the
 * display orientation into a capture rotation and a preview orientation using the chosen camera's
 * mounting angle.
 */
package com.lorrovia.sdk.ubform.screenshot.camera.camera1

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.view.SurfaceHolder
import com.lorrovia.sdk.ubform.screenshot.camera.UbAspectRatio
import com.lorrovia.sdk.ubform.screenshot.camera.UbCamera
import com.lorrovia.sdk.ubform.screenshot.camera.UbCamera.Callback
import com.lorrovia.sdk.ubform.screenshot.camera.UbPreview
import com.lorrovia.sdk.ubform.screenshot.camera.UbSize
import com.lorrovia.sdk.ubform.screenshot.camera.UbSizeMap
import java.io.IOException
import java.util.SortedSet
import java.util.concurrent.atomic.AtomicBoolean

internal class UbCamera1(
    callback: Callback,
    preview: UbPreview
) : UbCamera(callback, preview) {

    companion object {
        private const val INVALID_CAMERA_ID = -1
    }

    /**
     * Filled by chooseCamera(), and its facing and orientation feed both rotation calculations.
     */
    private val cameraInfo = Camera.CameraInfo()

    private var showingPreview: Boolean = false

    private val previewSizes = UbSizeMap()

    private val pictureSizes = UbSizeMap()

    private var cameraParameters: Camera.Parameters? = null

    private var cameraId: Int = 0

    private var camera: Camera? = null

    private var displayOrientation: Int = 0

    /**
     * Set while a capture is pending, so autofocus callbacks that fire meanwhile start no second
     * capture.
     */
    private val isPictureCaptureInProgress = AtomicBoolean(false)

    /**
     * Requested ratio, replaced by chooseAspectRatio() when the opened camera lists no preview
     * sizes for it.
     */
    private var aspectRatio: UbAspectRatio = DEFAULT_ASPECT_RATIO

    init {
        // With a camera open, a surface change reattaches the surface and reselects sizes, since
        // the preview's width and height feed chooseOptimalSize().
        preview.setCallback {
            camera?.run {
                setUpPreview()
                adjustCameraParameters()
            }
        }
    }

    /**
     * Applies the preview size, picture size, rotation, focus mode and flash mode to the camera.
     * If the preview is showing, it is stopped while the parameters are set and started again.
     */
    private fun adjustCameraParameters() {
        var sizes = previewSizes.sizes(aspectRatio)
        // The picture size comes from the same ratio, so midSize throws if the picture sizes lack
        // a ratio the preview sizes have.
        if (sizes == null) { // Not supported
            aspectRatio = chooseAspectRatio()
            sizes = previewSizes.sizes(aspectRatio)
        }
        val size = chooseOptimalSize(sizes!!)

        // Always re-apply camera parameters
        // Middle picture size in this ratio
        val pictureSize = pictureSizes.midSize(aspectRatio)
        // The preview is stopped around the parameter write so the new preview size is applied
        // while preview is not running.
        if (showingPreview) {
            camera?.stopPreview()
        }
        cameraParameters?.apply {
            setPreviewSize(size.width, size.height)
            setPictureSize(pictureSize.width, pictureSize.height)
            setRotation(calcCameraRotation(displayOrientation))
        }
        // Focus and flash changes land in cameraParameters and only reach the camera with the
        // assignment that follows.
        setAutoFocusInternal()
        turnOffFlash()
        camera?.parameters = cameraParameters
        if (showingPreview) {
            camera?.startPreview()
        }
    }

    private fun calcCameraRotation(rotation: Int): Int {
        // Front camera mounted at 270 with display 90 gives (270+90)%360 = 0. Back cameras add 180
        // in landscape: mounted at 90, display 90 gives (90+90+180)%360 = 0, and display 0 gives
        // 90.
        return if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (cameraInfo.orientation + rotation) % 360
        } else {  // Back-facing
            val landscapeFlip = if (isLandscape(rotation)) 180 else 0
            (cameraInfo.orientation + rotation + landscapeFlip) % 360
        }
    }

    private fun calcDisplayOrientation(screenOrientationDegrees: Int): Int {
        // Front camera at 270 with screen 0 gives (360-270)%360 = 90. Back camera at 90 with
        // screen 90 gives (90-90+360)%360 = 0, where the +360 keeps the value non-negative.
        return if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (cameraInfo.orientation + screenOrientationDegrees) % 360) % 360
        } else {  // Back-facing
            (cameraInfo.orientation - screenOrientationDegrees + 360) % 360
        }
    }

    /**
     * Prefers DEFAULT_ASPECT_RATIO when offered, otherwise the last ratio in iteration order, and
     * throws when the camera reported no preview sizes.
     */
    private fun chooseAspectRatio(): UbAspectRatio {
        var lastRatio: UbAspectRatio? = null
        for (ratio in previewSizes.ratios()) {
            lastRatio = ratio
            if (ratio == DEFAULT_ASPECT_RATIO) return ratio
        }
        return lastRatio ?: throw IllegalStateException("Aspect ratio not supported")
    }

    /**
     * Chooses the first back-facing camera.
     */
    private fun chooseCamera() {
        for (i in 0 until Camera.getNumberOfCameras()) {
            // Leaves cameraInfo describing the chosen camera, which the rotation math reads. With
            // no back camera, cameraId is -1, cameraInfo holds the last camera queried and start()
            // opens nothing.
            Camera.getCameraInfo(i, cameraInfo)
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i
                return
            }
        }
        cameraId = INVALID_CAMERA_ID
    }

    private fun chooseOptimalSize(sizes: SortedSet<UbSize>): UbSize {
        // Before layout the smallest size is used, and the surface-changed callback reruns
        // selection once the preview is sized.
        if (!preview!!.isReady) { // Not yet laid out
            return sizes.first() // Return the smallest size
        }
        var width: Int = preview!!.width
        var height: Int = preview!!.height
        // At 90 or 270 degrees the view's sides are swapped so they line up with the camera's size
        // orientation.
        if (isLandscape(displayOrientation)) {
            val tmp = width
            width = height
            height = tmp
        }
        var size: UbSize? = null
        // Walks from smallest area up and stops at the first size covering both sides, ending on
        // the largest if none does; a 1080x1920 view at 90 becomes 1920x1080, skipping 1280x720
        // and picking 1920x1080.
        for (s in sizes) {
            size = s
            if (width <= s.width && height <= s.height) {
                break
            }
        }
        return size!!
    }

    private fun isLandscape(orientationDegrees: Int): Boolean {
        return orientationDegrees == 90 || orientationDegrees == 270
    }

    /**
     * Opens the chosen camera and reads its supported preview and picture sizes.
     * This rewrites [cameraParameters].
     */
    private fun openCamera() {
        // Reopening releases the old camera first, which fires onCameraClosed before
        // onCameraOpened.
        if (camera != null) {
            releaseCamera()
        }
        camera = Camera.open(cameraId)
        cameraParameters = camera?.parameters
        // Supported preview sizes.
        previewSizes.clear()
        for (size: Camera.Size in cameraParameters!!.supportedPreviewSizes) {
            previewSizes.add(UbSize(size.width, size.height))
        }
        // Supported picture sizes;
        pictureSizes.clear()
        for (size: Camera.Size in cameraParameters!!.supportedPictureSizes) {
            pictureSizes.add(UbSize(size.width, size.height))
        }
        // Update camera parameters.
        adjustCameraParameters()
        // Uses the stored displayOrientation, so a value set while closed takes effect here,
        // before listeners learn the camera is open.
        camera?.setDisplayOrientation(calcDisplayOrientation(displayOrientation))
        callback.onCameraOpened()
    }

    /**
     * Releases the Camera resource.
     */
    private fun releaseCamera() {
        camera?.release()
        camera = null
        callback.onCameraClosed()
    }

    private fun setAutoFocusInternal(): Boolean {
        return if (isCameraOpened) {
            // Takes the first available of continuous picture, fixed and infinity, else the
            // camera's first listed mode; when closed it returns false and leaves parameters
            // alone.
            val modes = cameraParameters?.supportedFocusModes
            when {
                modes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true -> {
                    cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                modes?.contains(Camera.Parameters.FOCUS_MODE_FIXED) == true -> {
                    cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_FIXED
                }
                modes?.contains(Camera.Parameters.FOCUS_MODE_INFINITY) == true -> {
                    cameraParameters?.focusMode = Camera.Parameters.FOCUS_MODE_INFINITY
                }
                else -> {
                    cameraParameters?.focusMode = modes?.get(0)
                }
            }
            true
        } else {
            false
        }
    }

    /**
     * Attaches the preview's surface holder or surface texture to the camera.
     */
    private fun setUpPreview() {
        try {
            // The preview's output type picks the attach call: a SurfaceHolder output uses
            // setPreviewDisplay, any other passes its SurfaceTexture.
            if (preview!!.outputClass == SurfaceHolder::class.java) {
                camera?.setPreviewDisplay(preview!!.surfaceHolder)
            } else {
                camera?.setPreviewTexture(preview!!.surfaceTexture as SurfaceTexture)
            }
        } catch (e: IOException) {
            throw IOException(e)
        }
    }

    private fun turnOffFlash(): Boolean {
        if (!isCameraOpened) {
            return false
        }
        cameraParameters?.flashMode = Camera.Parameters.FLASH_MODE_OFF
        return true
    }

    override val isCameraOpened: Boolean
        get() = camera != null

    override fun setDisplayOrientation(displayOrientation: Int) {
        // A repeated value is ignored, and while closed the value is only stored for the next
        // openCamera().
        if (this.displayOrientation == displayOrientation) return
        this.displayOrientation = displayOrientation
        if (isCameraOpened) {
            cameraParameters?.setRotation(calcCameraRotation(displayOrientation))
            camera?.parameters = cameraParameters
            camera?.setDisplayOrientation(calcDisplayOrientation(displayOrientation))
        }
    }

    override fun start(context: Context): Boolean {
        // Returns false with nothing opened when there is no back camera; if the preview is not
        // ready, preview starts unattached and the surface callback attaches it later.
        chooseCamera()
        if (cameraId == INVALID_CAMERA_ID) return false
        openCamera()
        if (preview!!.isReady) {
            setUpPreview()
        }
        showingPreview = true
        camera?.startPreview()
        return true
    }

    override fun stop() {
        // releaseCamera() clears camera, so isCameraOpened turns false and a later takePicture()
        // throws.
        camera?.stopPreview()
        showingPreview = false
        releaseCamera()
    }

    override fun takePicture() {
        if (!isCameraOpened) {
            throw IllegalStateException("Camera is not ready. Call start() before takePicture().")
        }
        camera?.cancelAutoFocus()
        // Capture waits for one autofocus pass, but the success flag is ignored, so the picture is
        // taken whether or not focus locked.
        camera?.autoFocus { _, _ ->
            if (!isPictureCaptureInProgress.getAndSet(true)) {
                camera?.takePicture(null,
                    null, null,
                    Camera.PictureCallback { data, camera ->
                        isPictureCaptureInProgress.set(false)
                        // The flag clears before the data is delivered, and the preview is
                        // restarted because taking a picture leaves it stopped.
                        callback.onPictureTaken(data)
                        camera.cancelAutoFocus()
                        camera.startPreview()
                    })
            }
        }
    }
}
