/*
 * Tests the camera rules beneath the screen: the presenter's permission branches, grouping of
 * sizes by aspect ratio, preview-size choice in UbCamera1, and the preview's rotation transform.
 * FocusingCamera is registered as the Camera shadow, so a test can reach the last opened Camera
 * and read its live parameters. Native graphics mode makes SurfaceTexture and Matrix work for
 * real. Each test instance builds a fresh UbTextureViewPreview inside a FrameLayout, and surface()
 * acts out the layout pass by handing the preview's listener a size.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.view.TextureView
import android.widget.FrameLayout
import com.lorrovia.sdk.ubform.screenshot.UbImageSource
import com.lorrovia.sdk.ubform.screenshot.camera.camera1.UbCamera1
import com.lorrovia.sdk.ubform.screenshot.camera.view.UbTextureViewPreview
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusingCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraRulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val parent = FrameLayout(app)
    private val preview = UbTextureViewPreview(app, parent)
    /**
     * The preview is expected to add its TextureView as the parent's first child; the cast fails
     * otherwise.
     */
    private val texture = parent.getChildAt(0) as TextureView

    /**
     * ShadowCamera's camera list is static, so it is cleared after every test to keep it from
     * reaching the next one.
     */
    @After
    fun noCamera() = ShadowCamera.clearCameraInfo()

    /** Hands the preview a surface of this size, as the device does once the view is laid out. */
    private fun surface(width: Int, height: Int) {
        // The SurfaceTexture is attached only once, so every later size change reports the same
        // texture to the listener.
        if (texture.surfaceTexture == null) texture.setSurfaceTexture(SurfaceTexture(false))
        texture.surfaceTextureListener!!.onSurfaceTextureSizeChanged(texture.surfaceTexture!!, width, height)
    }

    @Test
    fun presenterPermissionBranches() {
        val calls = mutableListOf<String>()
        val presenter = UbCameraPresenter(UbInternalTheme())
        presenter.attachView(object : UbCameraContract.View {
            override fun openGallery() { calls += "gallery" }
            override fun openSettings() { calls += "settings" }
            override fun sendImageResult(uri: Uri, source: UbImageSource) { calls += "$source $uri" }
            override fun setupDeniedCameraView(theme: UbInternalTheme) { calls += "denied view" }
            override fun showCameraScreen(shouldShow: Boolean) { calls += "camera $shouldShow" }
            override fun showGalleryButton(shouldShow: Boolean) { calls += "thumbnail $shouldShow" }
            override fun startCameraFlow() { calls += "camera flow" }
        })
        val (granted, denied) = PackageManager.PERMISSION_GRANTED to PackageManager.PERMISSION_DENIED
        // Trace: a denied camera gives "camera false", and granted storage gives "thumbnail true".
        // The calls with (denied, true) and (granted, false) add nothing.
        presenter.checkCameraPermission(denied)
        presenter.checkStoragePermission(granted)
        presenter.checkForDeniedRationale(denied, true)
        presenter.checkForDeniedRationale(granted, false)
        assertEquals(listOf("camera false", "thumbnail true"), calls)
        // Only a denial with no rationale to show leads to "settings".
        presenter.checkForDeniedRationale(denied, false)
        // The picked uri is held until onResume. The first resume sends it as GALLERY, and the
        // second finds nothing pending and adds "camera flow".
        presenter.setUriFromGallery(Uri.parse("content://picked"))
        presenter.onResume()
        presenter.onResume()
        assertEquals(listOf("camera false", "thumbnail true", "settings", "GALLERY content://picked", "camera flow"), calls)
        presenter.detachView()
        // After detachView nothing is recorded, so the list keeps its five entries.
        presenter.goToGallery()
        assertEquals(5, calls.size)
    }

    @Test
    fun sizesGroupByAspectRatioAndTheMiddleOneIsPicked() {
        val sizes = UbSizeMap()
        // add reports true for each new size; the repeated 640x480 gives false.
        listOf(320 to 240, 1024 to 768, 640 to 480, 800 to 600, 1280 to 720).forEach { assertTrue(sizes.add(UbSize(it.first, it.second))) }
        assertFalse(sizes.add(UbSize(640, 480)))
        // 320x240, 640x480, 800x600 and 1024x768 are all 4:3 and 1280x720 is 16:9, so two ratios
        // are expected. of(640, 480) equals of(4, 3), so ratios compare in reduced form.
        assertEquals(setOf(UbAspectRatio.of(4, 3), UbAspectRatio.of(16, 9)), sizes.ratios())
        // Sorted by width, the four 4:3 sizes are 320, 640, 800 and 1024, and 800x600 sits at
        // index 4 / 2 = 2. A ratio with one size gives that size.
        assertEquals(UbSize(800, 600), sizes.midSize(UbAspectRatio.of(640, 480)))
        assertEquals(UbSize(1280, 720), sizes.midSize(UbAspectRatio.of(16, 9)))
    }

    @Test
    fun previewSizeIsTheSmallestCoveringTheViewTurnedWithTheDisplay() {
        // CameraInfo defaults to back-facing, so this registers one back camera with sensor
        // orientation 90.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })
        val camera = UbCamera1(object : UbCamera.Callback {
            override fun onCameraOpened() = Unit
            override fun onCameraClosed() = Unit
            override fun onPictureTaken(data: ByteArray) = Unit
        }, preview)
        camera.start(app)
        // The device offers 320x240 and 640x480; before the layout the smallest is taken.
        val previewSize = { FocusingCamera.last.real.parameters.previewSize.let { it.width to it.height } }
        assertEquals(320 to 240, previewSize())
        // 320x240 falls short of a 500x300 view, and 640x480 is the smallest offered size that
        // covers it.
        surface(500, 300)
        assertEquals(640 to 480, previewSize())
        // No offered size covers 2000x2000, and the larger one, 640x480, is expected.
        surface(2000, 2000)
        assertEquals(640 to 480, previewSize())
        camera.setDisplayOrientation(90)
        // With the display turned 90 degrees, the 200x300 view is compared as 300x200, which
        // 320x240 covers. Unturned, 240 would fall short of 300.
        surface(200, 300)
        assertEquals(320 to 240, previewSize())
    }

    @Test
    fun previewTurnsWithTheDisplay() {
        // The two mapped points are the view's top-left and top-right corners.
        surface(1080, 1920)
        val corners = { degrees: Int ->
            preview.setDisplayOrientation(degrees)
            floatArrayOf(0f, 0f, 1080f, 0f).also { texture.getTransform(null).mapPoints(it) }.toList()
        }
        // At 90 degrees the top edge becomes the left edge, running from bottom to top.
        assertEquals(listOf(0f, 1920f, 0f, 0f), corners(90))
        // At 180 degrees top-left lands at bottom-right and top-right at bottom-left.
        assertEquals(listOf(1080f, 1920f, 0f, 1920f), corners(180))
        assertEquals(listOf(1080f, 0f, 1080f, 1920f), corners(270))
        // Returning to 0 must restore the identity, so the transform is set anew each time and not
        // stacked on the last one.
        assertEquals(listOf(0f, 0f, 1080f, 0f), corners(0))
    }
}
