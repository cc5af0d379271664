/*
 * Hosts the in-app camera screen. It shows a live preview with a capture button, a gallery
 * thumbnail, and a panel that takes the preview's place when camera access is denied. The fragment
 * is the passive view for UbCameraPresenter, which it creates in onViewCreated and detaches in
 * onDestroyView. On each onResume it asks the presenter to either forward a pending gallery Uri or
 * re-check the camera permission, and then it re-checks the storage permission. Captured bytes go
 * to the presenter for saving, and gallery picks arrive through onActivityResult; both paths end
 * in UbScreenshotActivity.navigateToAnnotationScreen, tagged with their UbImageSource.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.lorrovia.sdk.ubform.R
import com.lorrovia.sdk.ubform.screenshot.UbImageSource
import com.lorrovia.sdk.ubform.screenshot.UbScreenshotActivity
import com.lorrovia.sdk.ubform.screenshot.camera.view.UbCameraView
import com.lorrovia.sdk.ubform.screenshot.camera.view.UbGalleryThumbnailView
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import com.lorrovia.sdk.ubform.utils.ext.createFileInPictures
import com.lorrovia.sdk.ubform.utils.ext.setVisible

/** UbCameraFragment displays the last image from gallery and opens the camera for taking a picture. */
internal class UbCameraFragment : Fragment(), UbCameraContract.View {

    /**
     * The name is fixed, so every capture passes the same file name to createFileInPictures.
     */
    private val filename = "lorrovia_picture.jpg"
    /**
     * It is assigned in onViewCreated, so any callback that reaches it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: UbCameraContract.Presenter
    private lateinit var captureButton: ImageView
    private lateinit var deniedContainer: View
    private lateinit var galleryButton: UbGalleryThumbnailView
    private lateinit var galleryPlaceholderButton: ImageView
    private lateinit var ubCameraView: UbCameraView

    /**
     * set uri from gallery intent.
     * @param requestCode integer request code originating the activity result.
     * @param resultCode integer result code originating the activity result.
     * @param data intent with extras.
     */
    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a successful result with request code 1001 is handled, and the Uri is only stored
        // here; the presenter forwards it on the next onResume. A null Intent or a null data Uri
        // is dropped without any feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            data?.data?.let {
                presenter.setUriFromGallery(it)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.ub_fragment_camera, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the presenter's view reference and quits its background looper, so a photo save
        // that finishes later has no view to report to.
        presenter.detachView()
    }

    override fun onPause() {
        // The preview is stopped before super.onPause, and onResume restarts it only if the
        // permission check in showCameraScreen passes.
        ubCameraView.stop()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty grant array, as delivered for an interrupted request, is ignored. Request code
        // 1 comes from the denied panel's camera button, and 2 comes from the gallery placeholder.
        if (grantResults.isNotEmpty()) {
            val grantedResult = grantResults.first()
            if (requestCode == 1) {
                presenter.checkForDeniedRationale(grantedResult,
                        shouldShowRequestPermissionRationale(Manifest.permission.CAMERA))
            }
            if (requestCode == 2) {
                presenter.checkForDeniedRationale(grantedResult,
                        shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE))
                // Only storage gets an immediate follow-up: a grant opens the gallery right away.
                // For the camera, the screen is updated only by the next permission check in
                // onResume.
                if (grantedResult == PackageManager.PERMISSION_GRANTED) {
                    presenter.goToGallery()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs before the storage check. When a gallery Uri is pending, the presenter
        // navigates away with it instead of starting the camera flow.
        presenter.onResume()
        val storagePermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
        presenter.checkStoragePermission(storagePermission)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        galleryButton = view.findViewById(R.id.ub_button_gallery)
        galleryButton.setOnClickListener {
            presenter.goToGallery()
        }
        ubCameraView = view.findViewById(R.id.ub_camera)
        ubCameraView.addCallback(object : UbCameraView.Callback {
            override fun onCameraClosed(cameraView: UbCameraView) {}

            override fun onCameraOpened(cameraView: UbCameraView) {}

            override fun onPictureTaken(cameraView: UbCameraView, data: ByteArray) {
                // Runs when the camera view delivers the picture bytes. The file is obtained on
                // the calling thread, and the bytes are written on the presenter's background
                // thread.
                val file = requireActivity().createFileInPictures(filename)
                presenter.savePhoto(file, data)
            }
        })
        deniedContainer = view.findViewById(R.id.ub_camera_access_denied_container)
        galleryPlaceholderButton = view.findViewById(R.id.ub_button_gallery_placeholder)
        galleryPlaceholderButton.setOnClickListener {
            // The placeholder is visible only while storage access is missing, so a tap asks for
            // that permission under request code 2.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2)
        }
        captureButton = view.findViewById(R.id.ub_button_capture)
        captureButton.setOnClickListener { ubCameraView.takePicture() }
        val closeButton = view.findViewById<ImageView>(R.id.ub_button_close)
        closeButton.setOnClickListener { requireActivity().onBackPressed() }
        // The theme argument is required: if the arguments or the ARGS_THEME entry are missing,
        // the !! throws a NullPointerException.
        val theme = arguments?.getParcelable<UbInternalTheme>(UbScreenshotActivity.ARGS_THEME)!!
        // The listeners above read the presenter only when clicked, so creating it after wiring
        // them works as long as no click comes first.
        presenter = UbCameraPresenter(theme)
        presenter.attachView(this)
        // attachView has to come before populateView, because populateView reaches this fragment
        // only through the attached view reference.
        presenter.populateView()
    }

    override fun openGallery() {
        (activity as? UbScreenshotActivity)?.openGallery()
    }

    override fun openSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A Uri with the package scheme and this app's package name makes the settings intent open
        // this app's details page.
        val uri = Uri.fromParts("package", requireActivity().packageName, null)
        intent.data = uri
        startActivity(intent)
    }

    override fun sendImageResult(uri: Uri, source: UbImageSource) {
        (activity as? UbScreenshotActivity)?.navigateToAnnotationScreen(uri, source)
    }

    override fun setupDeniedCameraView(theme: UbInternalTheme) {
        // The safe calls make each styling block a no-op when the fragment currently has no view.
        view?.findViewById<TextView>(R.id.ub_camera_access_denied_title)?.apply {
            typeface = theme.titleFont
            textSize = theme.fonts.titleSize
        }
        view?.findViewById<TextView>(R.id.ub_camera_access_denied_text)?.apply {
            typeface = theme.typefaceRegular
            textSize = theme.fonts.textSize
        }
        view?.findViewById<TextView>(R.id.ub_button_camera_access)?.apply {
            setOnClickListener {
                // Request code 1 routes the result to the camera branch of
                // onRequestPermissionsResult.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
            }
            typeface = theme.typefaceRegular
            textSize = theme.fonts.textSize
        }
    }

    /**
     * The camera preview and the denied panel are never visible together. Capture is disabled
     * while access is denied or no back camera could be opened.
     */
    override fun showCameraScreen(shouldShow: Boolean) {
        if (shouldShow) {
            ubCameraView.start()
        }
        ubCameraView.setVisible(shouldShow)
        deniedContainer.setVisible(!shouldShow)
        // isCameraOpened is read right after start, so capture stays disabled if no camera could
        // be opened, even when permission is granted.
        captureButton.isEnabled = shouldShow && ubCameraView.isCameraOpened
    }

    override fun showGalleryButton(shouldShow: Boolean) {
        if (shouldShow) {
            // The thumbnail is reloaded on every resume with storage access, so a newer gallery
            // image can appear.
            galleryButton.reloadPreview()
        }
        galleryButton.setVisible(shouldShow)
        galleryPlaceholderButton.setVisible(!shouldShow)
    }

    override fun startCameraFlow() {
        // The current status goes to the presenter, which turns it into showCameraScreen(true or
        // false).
        val cameraPermissionStatus = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
        presenter.checkCameraPermission(cameraPermissionStatus)
    }

    companion object {
        fun newInstance() = UbCameraFragment()
    }
}
