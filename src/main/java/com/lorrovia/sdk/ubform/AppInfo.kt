/*
 * Two immutable value holders: a snapshot of app and device readings, and a store intent paired
 * with an availability flag.
 */
package com.lorrovia.sdk.ubform

import android.content.Intent
import android.graphics.Point

/** The app and the device as they were when it was read. */
data class AppInfo(
    val appName: String,
    val appVersion: String,
    val appId: String,
    val batteryLevel: Float,
    val reachability: Boolean,
    val connectivityType: String,
    val orientation: Int,
    val displaySize: Point,
    val freeMemory: Long,
    val totalMemory: Long
)

data class PlayStoreInfo(val intent: Intent, val available: Boolean)
