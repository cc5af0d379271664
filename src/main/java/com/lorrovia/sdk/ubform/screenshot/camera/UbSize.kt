/*
 * Holds a width and height; ordering compares pixel area, while equality and hashing compare both
 * sides, so 2x3 and 3x2 order as equal yet differ.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

internal class UbSize(val width: Int, val height: Int) : Comparable<UbSize> {

    override fun compareTo(other: UbSize): Int {
        return width * height - other.width * other.height
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UbSize) return false
        return width == other.width && height == other.height
    }

    override fun hashCode(): Int {
        return width * 31 + height
    }

    override fun toString(): String {
        return "UbSize(width=$width, height=$height)"
    }
}
