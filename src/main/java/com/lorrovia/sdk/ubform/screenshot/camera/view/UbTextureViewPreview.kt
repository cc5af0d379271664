/*
 * Shows a camera preview in a TextureView that it creates and adds to the given parent, filling
 * it. The texture callbacks store the new size, rebuild the rotation transform, and then call
 * dispatchSurfaceChanged. setDisplayOrientation stores the angle and also rebuilds the transform.
 * Callers should check isReady before reading surface or surfaceTexture, because both come from
 * the view's current texture, which is null until it becomes available.
 */
package com.lorrovia.sdk.ubform.screenshot.camera.view

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.os.Build
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.lorrovia.sdk.ubform.screenshot.camera.UbPreview

internal class UbTextureViewPreview(context: Context, parent: ViewGroup) : UbPreview() {

    private val textureView: TextureView = TextureView(context)
    /**
     * The angle is in degrees. configureTransform acts only on 90, 270 and 180, so the default 0
     * and any other value leave an identity matrix.
     */
    private var displayOrientation: Int = 0

    init {
        textureView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        parent.addView(textureView)
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                // The size is stored before configureTransform runs, so the matrix uses the new
                // width and height.
                setSize(width, height)
                configureTransform()
                dispatchSurfaceChanged()
            }

            override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
                setSize(width, height)
                configureTransform()
                dispatchSurfaceChanged()
            }

            override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
                // Returning true lets the TextureView release the texture, and the stored size is
                // reset to 0 by 0.
                setSize(0, 0)
                return true
            }

            override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
                // No implementation needed
            }
        }
    }

    /**
     * The declared output type is SurfaceTexture, which matches the texture exposed below.
     */
    internal override val outputClass: Class<*> get() = SurfaceTexture::class.java

    override val surfaceTexture: SurfaceTexture? get() = textureView.surfaceTexture

    /**
     * Wraps the current texture in a new Surface on each read, so it needs isReady to be true
     * first.
     */
    override val surface: Surface get() = Surface(textureView.surfaceTexture)

    internal override val view: View get() = textureView

    override val isReady: Boolean get() = textureView.surfaceTexture != null

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    override fun setBufferSize(width: Int, height: Int) = textureView.surfaceTexture.setDefaultBufferSize(width, height)

    internal override fun setDisplayOrientation(displayOrientation: Int) {
        this.displayOrientation = displayOrientation
        configureTransform()
    }

    /**
     * Configures the transform matrix for TextureView based on [displayOrientation] and
     * the surface size.
     */
    fun configureTransform() {
        val matrix = Matrix()
        // This is true for both 90 and 270. For a 1080 by 1920 view at 90, the four corners (0,0),
        // (1080,0), (0,1920) and (1080,1920) map to (0,1920), (0,0), (1080,1920) and (1080,0).
        if (displayOrientation % 180 == 90) {
            // Rotate the camera preview when the screen is landscape.
            matrix.setPolyToPoly(
                floatArrayOf(
                    0f, 0f, width.toFloat(), 0f, 0f, height.toFloat(),
                    width.toFloat(), height.toFloat()
                ), 0,
                if (displayOrientation == 90)
                // Clockwise
                    floatArrayOf(
                        0f, height.toFloat(), 0f, 0f, width.toFloat(), height.toFloat(),
                        width.toFloat(), 0f
                    )
                else
                // displayOrientation == 270, Counter-clockwise
                    floatArrayOf(
                        width.toFloat(), 0f, width.toFloat(), height.toFloat(),
                        0f, 0f, 0f, height.toFloat()
                    ), 0, 4
            )
        } else if (displayOrientation == 180) {
            // The pivot uses integer halves, so a width of 1081 pivots at 540.
            matrix.postRotate(180f, (width / 2).toFloat(), (height / 2).toFloat())
        }
        // A fresh Matrix is built on each call, so going back to 0 clears any earlier rotation.
        textureView.setTransform(matrix)
    }
}
