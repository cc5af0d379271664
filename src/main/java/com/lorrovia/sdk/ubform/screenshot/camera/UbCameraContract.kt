/*
 * Pairs a presenter and a view for the camera screen. attachView and detachView bound the
 * presenter's use of its view. The presenter receives permission results, gallery uris and photo
 * bytes to save. The view exposes the screen changes, the gallery and settings launches, and the
 * final image hand-off.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.net.Uri
import com.lorrovia.sdk.ubform.screenshot.UbImageSource
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import java.io.File

internal interface UbCameraContract {

    interface Presenter {
        fun attachView(view: View)
        fun checkCameraPermission(permissionResult: Int)
        fun checkForDeniedRationale(grantResult: Int, shouldShowRationale: Boolean)
        fun checkStoragePermission(permissionResult: Int)
        fun detachView()
        fun goToGallery()
        fun onResume()
        fun populateView()
        fun savePhoto(file: File, data: ByteArray)
        fun setUriFromGallery(uriFromGallery: Uri?)
    }

    interface View {
        fun openGallery()
        fun openSettings()
        fun sendImageResult(uri: Uri, source: UbImageSource)
        fun setupDeniedCameraView(theme: UbInternalTheme)
        fun showCameraScreen(shouldShow: Boolean)
        fun showGalleryButton(shouldShow: Boolean)
        fun startCameraFlow()
    }
}
