/*
 * Records whether an image was photographed or picked from the gallery.
 */
package com.lorrovia.sdk.ubform.screenshot

enum class UbImageSource {
    CAMERA, GALLERY
}
