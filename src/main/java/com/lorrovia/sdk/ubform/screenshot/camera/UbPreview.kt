package com.lorrovia.sdk.ubform.screenshot.camera

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View

internal abstract class UbPreview {

    var width: Int = 0
        private set
    var height: Int = 0
        private set

    /**
     * Defaults to a no-op, so dispatchSurfaceChanged is harmless before setCallback is called.
     */
    private var onSurfaceChanged: () -> Unit = {}

    internal abstract val view: View?

    internal abstract val surface: Surface?

    open val surfaceHolder: SurfaceHolder?
        get() = null

    abstract val surfaceTexture: SurfaceTexture?

    internal abstract val outputClass: Class<*>

    internal abstract val isReady: Boolean

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    fun setCallback(onSurfaceChanged: () -> Unit) {
        this.onSurfaceChanged = onSurfaceChanged
    }

    /**
     * Set the buffer size of the underlying SurfaceTexture.
     */
    abstract fun setBufferSize(width: Int, height: Int)

    /**
     * Set the size of the View.
     */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Sets the display orientation relative to its natural orientation.
     */
    internal abstract fun setDisplayOrientation(displayOrientation: Int)

    fun dispatchSurfaceChanged() {
        onSurfaceChanged()
    }

}
