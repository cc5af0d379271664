/*
 * Groups camera sizes by aspect ratio, each group kept as a set sorted by area. Callers clear it,
 * add each supported size, then read the ratios, a ratio's sizes or its middle size.
 */
package com.lorrovia.sdk.ubform.screenshot.camera

import androidx.collection.ArrayMap
import java.util.SortedSet

internal class UbSizeMap {

    private val ratios = ArrayMap<UbAspectRatio, SortedSet<UbSize>>()

    fun add(size: UbSize): Boolean {
        for (ratio in ratios.keys) {
            if (ratio.matches(size)) {
                // A size joins the first existing ratio that matches it, and the result is false
                // only when that set already holds it.
                return ratios[ratio]?.let { sizes ->
                    if (sizes.contains(size)) {
                        false
                    } else {
                        sizes.add(size)
                    }
                } ?: true
            }
        }

        // Standard with new ratio
        ratios[UbAspectRatio.of(size.width, size.height)] = sortedSetOf(size)
        return true
    }

    fun clear() {
        ratios.clear()
    }

    fun midSize(ratio: UbAspectRatio): UbSize {
        // Sorted by area, index size/2 is the middle: five sizes give index 2, the third smallest,
        // and four give index 2, the upper middle.
        return ratios[ratio]?.let { sizes ->
            ArrayList(sizes)[sizes.size / 2]
        } ?: throw IllegalStateException("Failed to get sizes for aspect ratio")
    }

    fun ratios(): Set<UbAspectRatio> {
        return ratios.keys.toSet()
    }

    fun remove(ratio: UbAspectRatio) {
        ratios.remove(ratio)
    }

    fun sizes(ratio: UbAspectRatio): SortedSet<UbSize>? {
        return ratios[ratio]
    }
}
