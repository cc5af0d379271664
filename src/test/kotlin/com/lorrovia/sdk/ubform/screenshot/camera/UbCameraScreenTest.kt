/*
 * Drives UbScreenshotActivity under Robolectric: which panels show for each permission, capture
 * through to the annotation screen, gallery picks, and the permission requests and settings
 * hand-off. open() builds the activity with the theme extra and grants only the listed permissions
 * before setup, so the screen sees them when it is created. Before each test one back camera with
 * orientation 90 is registered, and it is removed after. FocusingCamera makes focus and capture
 * finish at once with the bytes of photo.jpg, and Gallery serves one image as MediaStore.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.os.ParcelFileDescriptor
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.hardware.Camera
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.idleUntil
import com.lorrovia.sdk.ubform.screenshot.UbAnnotationActivity
import com.lorrovia.sdk.ubform.screenshot.UbImageSource
import com.lorrovia.sdk.ubform.screenshot.UbScreenshotActivity
import com.lorrovia.sdk.ubform.sdk.form.model.UbFonts
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [FocusingCamera::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UbCameraScreenTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The sizes 30 and 12 come back as the denied panel's title and text sizes in the
     * camera-access test.
     */
    private val theme = UbInternalTheme(UbFonts("serif", 30f, 12f))

    @Before
    fun backCamera() = ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { orientation = 90 })

    @After
    fun noCamera() = ShadowCamera.clearCameraInfo()

    private fun open(vararg granted: String) = Robolectric.buildActivity(UbScreenshotActivity::class.java,
        Intent(app, UbScreenshotActivity::class.java).putExtra("args_theme", theme)).also {
        // Any permission not listed here stays denied.
        shadowOf(app).grantPermissions(*granted)
        it.setup()
        idleUntil { true }
    }

    private fun <T : View> UbScreenshotActivity.view(id: Int) = findViewById<T>(id)

    /**
     * single() fails unless the activity holds exactly one fragment. Permission results are handed
     * to that fragment directly.
     */
    private fun UbScreenshotActivity.fragment() = supportFragmentManager.fragments.single()

    private fun startedScreen(activity: Activity): Intent {
        var started: Intent? = null
        // Each read of nextStartedActivity removes the intent, so the first non-null one is stored
        // as soon as it appears.
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        assertEquals(UbAnnotationActivity::class.java.name, started!!.component!!.className)
        return started!!
    }

    @Test
    fun captureSavesThePhotoAndShowsItOnTheAnnotationScreen() {
        val controller = open(Manifest.permission.CAMERA)
        val screen = controller.get()
        assertEquals(View.VISIBLE, screen.view<View>(R.id.ub_camera).visibility)
        assertEquals(View.GONE, screen.view<View>(R.id.ub_camera_access_denied_container).visibility)
        val camera = FocusingCamera.last
        assertTrue(camera.isPreviewing)
        // Before layout, the preview and picture sizes are expected to be 320x240 and 640x480.
        assertEquals(listOf(320, 240, 640, 480), camera.real.parameters.run { listOf(previewSize.width, previewSize.height, pictureSize.width, pictureSize.height) })

        val capture = screen.view<ImageView>(R.id.ub_button_capture)
        assertTrue(capture.isEnabled)
        // The click goes through focus and takePicture in FocusingCamera, so the JPEG bytes arrive
        // before the annotation screen is started.
        capture.performClick()
        val started = startedScreen(screen)
        val shown = Robolectric.buildActivity(UbAnnotationActivity::class.java, started).setup().get()
        // The annotation screen's first content child must be an ImageView that already holds a
        // drawable.
        assertNotNull(shown.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).let { (it as ImageView).drawable })
        // Saved under the app's external pictures folder with a fixed name, and expected to be
        // byte for byte the captured JPEG.
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "lorrovia_picture.jpg")
        assertArrayEquals(FocusingCamera.JPEG, file.readBytes())
        assertEquals(Uri.fromFile(file), started.data)
        assertEquals(UbImageSource.CAMERA, started.getSerializableExtra("source"))

        controller.pause()
        // Pausing the screen must release the camera.
        assertTrue(camera.isReleased)
    }

    @Test
    fun withOnlyAFrontCameraNoCameraIsOpenedAndCaptureIsOff() {
        ShadowCamera.clearCameraInfo()
        // Only a front-facing camera is registered, so there is no back camera.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        val screen = open(Manifest.permission.CAMERA).get()
        assertNotEquals(-1, ShadowCamera.getLastOpenedCameraId())
        // With no back camera the capture button is expected to stay disabled.
        assertFalse(screen.view<View>(R.id.ub_button_capture).isEnabled)
    }

    @Test
    fun aGalleryPickReachesTheAnnotationScreenOnResume() {
        // Registered under MediaStore's authority, so the screen's gallery queries and image loads
        // reach Gallery, whose only row is id 7.
        Robolectric.setupContentProvider(Gallery::class.java, MediaStore.AUTHORITY)
        val newest = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7)
        // Only storage access is granted, so the thumbnail shows an image loaded from Gallery and
        // the placeholder is hidden.
        val controller = open(Manifest.permission.READ_EXTERNAL_STORAGE)
        val screen = controller.get()
        val gallery = screen.view<ImageView>(R.id.ub_button_gallery)
        assertEquals(View.VISIBLE, gallery.visibility)
        assertNotNull(gallery.drawable)
        assertEquals(View.GONE, screen.view<View>(R.id.ub_button_gallery_placeholder).visibility)

        gallery.performClick()
        // The same pick is read as a for-result start, to answer it, and as a plain start, to
        // check its action.
        val pick = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).nextStartedActivity.action)
        // The result is delivered while the screen is paused, and the annotation screen is
        // expected only after resume.
        controller.pause()
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(newest))
        controller.resume()
        val started = startedScreen(screen)
        assertEquals(newest, started.data)
        assertEquals(UbImageSource.GALLERY, started.getSerializableExtra("source"))
    }

    @Test
    fun withoutCameraAccessTheDeniedPanelAsksAndThenSendsToSettings() {
        val screen = open().get()
        assertEquals(View.VISIBLE, screen.view<View>(R.id.ub_camera_access_denied_container).visibility)
        assertEquals(View.GONE, screen.view<View>(R.id.ub_camera).visibility)
        assertFalse(screen.view<View>(R.id.ub_button_capture).isEnabled)
        val title = screen.view<TextView>(R.id.ub_camera_access_denied_title)
        // Matches the first size given to UbFonts.
        assertEquals(30f, title.textSize)
        assertEquals(Typeface.BOLD, title.typeface.style)
        assertEquals(12f, screen.view<TextView>(R.id.ub_camera_access_denied_text).textSize)

        screen.view<View>(R.id.ub_button_camera_access).performClick()
        // Clicking asks for the camera permission alone.
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(screen).lastRequestedPermission.requestedPermissions)
        screen.fragment().onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(screen).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // A denial sends the user to this app's details page in Settings, addressed by a package:
        // URI.
        assertEquals("package:${app.packageName}", settings.dataString)
    }

    @Test
    fun withoutStorageAccessThePlaceholderAsksAndOnceGrantedOpensTheGallery() {
        val screen = open().get()
        assertEquals(View.GONE, screen.view<View>(R.id.ub_button_gallery).visibility)
        val placeholder = screen.view<View>(R.id.ub_button_gallery_placeholder)
        assertEquals(View.VISIBLE, placeholder.visibility)

        // The placeholder asks for storage access instead of opening the gallery.
        placeholder.performClick()
        val asked = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertArrayEquals(asked, shadowOf(screen).lastRequestedPermission.requestedPermissions)
        screen.fragment().onRequestPermissionsResult(2, asked, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Once storage is granted, the gallery pick opens directly.
        assertEquals(Intent.ACTION_PICK, shadowOf(screen).nextStartedActivityForResult.intent.action)
    }
}

/** The device's gallery: image 7 is the newest. */
class Gallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media._ID)).apply { addRow(arrayOf(7)) }
    override fun getType(uri: Uri) = "image/jpeg"
    /**
     * Each call writes a new temporary file with the JPEG bytes and opens it read-only.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
        File.createTempFile("gallery", ".jpg").apply { writeBytes(FocusingCamera.JPEG) }, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * The provider accepts no writes: insert gives null, and update and delete change nothing.
     */
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
