/*
 * Normalises a ratio by its greatest common divisor so that equal ratios compare equal. matches
 * cross-multiplies, e.g. 640x480 against 4:3 gives 640*3 = 480*4 = 1920.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

/** A width to height ratio in lowest terms, so 640x480 and 4:3 are equal. */
internal data class UbAspectRatio private constructor(val x: Int, val y: Int) {

    fun matches(size: UbSize) = size.width * y == size.height * x

    companion object {
        fun of(x: Int, y: Int): UbAspectRatio {
            val divisor = gcd(x, y)
            return UbAspectRatio(x / divisor, y / divisor)
        }

        private tailrec fun gcd(a: Int, b: Int): Int = if (b == 0) a else gcd(b, a % b)
    }
}
