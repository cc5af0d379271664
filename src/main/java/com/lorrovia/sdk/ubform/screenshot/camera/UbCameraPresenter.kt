/*
 * Makes the decisions behind the camera screen. Each permission status the fragment passes in
 * becomes a show or hide call on the view. A gallery Uri set from an activity result is kept until
 * the next onResume, which forwards it instead of restarting the camera flow. attachView starts a
 * dedicated HandlerThread whose Handler writes photos off the main thread, and detachView clears
 * the view and quits that looper.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread

import com.lorrovia.sdk.ubform.screenshot.UbImageSource
import com.lorrovia.sdk.ubform.sdk.form.model.UbInternalTheme
import com.lorrovia.sdk.ubform.utils.ext.saveToFile

import java.io.File

/**
 * Presenter class.
 * Responsible for saving captured photo to file.
 * Responsible for checking:
 * - for camera permissions
 * - for the last image from the gallery.
 */
internal class UbCameraPresenter(private val theme: UbInternalTheme) : UbCameraContract.Presenter {

    /**
     * Initialized only in attachView, so calling detachView or savePhoto before it throws.
     */
    private lateinit var backgroundHandler: Handler
    /**
     * Every view call uses a safe call, so after detachView the calls do nothing.
     */
    internal var view: UbCameraContract.View? = null
    private var uriFromGallery: Uri? = null

    override fun attachView(view: UbCameraContract.View) {
        this.view = view
        // Each attach starts a new thread, and it keeps running until the matching detachView
        // quits its looper.
        val thread = HandlerThread("background")
        thread.start()
        backgroundHandler = Handler(thread.looper)
    }

    override fun checkCameraPermission(permissionResult: Int) {
        view?.showCameraScreen(permissionResult == PackageManager.PERMISSION_GRANTED)
    }

    override fun checkForDeniedRationale(grantResult: Int, shouldShowRationale: Boolean) {
        // Settings open only on a denial with no rationale to show, for example PERMISSION_DENIED
        // with shouldShowRationale false. A grant, or a denial with a rationale pending, does
        // nothing.
        if (grantResult == PackageManager.PERMISSION_DENIED && !shouldShowRationale) {
            view?.openSettings()
        }
    }

    override fun checkStoragePermission(permissionResult: Int) {
        view?.showGalleryButton(permissionResult == PackageManager.PERMISSION_GRANTED)
    }

    override fun detachView() {
        view = null
        // quitSafely still runs the messages that are already due, while later posts are dropped.
        backgroundHandler.looper.quitSafely()
    }

    fun getUriFromGallery(): Uri? = uriFromGallery

    override fun goToGallery() {
        view?.openGallery()
    }

    override fun onResume() {
        if (uriFromGallery != null) {
            // The pending Uri is consumed once: it is cleared after forwarding, so the following
            // resume starts the camera flow again.
            view?.sendImageResult(uriFromGallery!!, UbImageSource.GALLERY)
            uriFromGallery = null
        } else {
            view?.startCameraFlow()
        }
    }

    override fun populateView() {
        view?.setupDeniedCameraView(theme)
    }

    override fun savePhoto(file: File, data: ByteArray) {
        // Save file on background thread
        backgroundHandler.post {
            // This runs on the background looper, so sendImageResult is also called from that
            // thread, and the view is read only at that moment.
            data.saveToFile(file)
            view?.sendImageResult(Uri.fromFile(file), UbImageSource.CAMERA)
        }
    }

    override fun setUriFromGallery(uriFromGallery: Uri?) {
        this.uriFromGallery = uriFromGallery
    }
}
