/*
 * Shows the newest MediaStore image as a thumbnail. It queries only ids, sorted by date added in
 * descending order, and builds a content uri from the first row.
 */
package com.lorrovia.sdk.ubform.screenshot.camera.view

import android.content.ContentUris
import android.content.Context
import android.provider.MediaStore
import android.util.AttributeSet
import android.widget.ImageView

internal class UbGalleryThumbnailView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    /** Shows the gallery's newest image. */
    fun reloadPreview() {
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        context.contentResolver.query(images, arrayOf(MediaStore.Images.Media._ID), null, null,
            "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use {
            // An empty gallery or a null cursor leaves the current image unchanged.
            if (it.moveToFirst()) setImageURI(ContentUris.withAppendedId(images, it.getLong(0)))
        }
    }
}
