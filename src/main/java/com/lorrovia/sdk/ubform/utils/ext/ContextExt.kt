/*
 * Extension helpers that query system services afresh on every call and cache nothing, so each
 * read reflects the current moment. The display and memory helpers fill an object the caller
 * passes in and return that object.
 */
package com.lorrovia.sdk.ubform.utils.ext

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.graphics.Point
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.BatteryManager
import android.os.Environment
import android.view.WindowManager
import com.lorrovia.sdk.ubform.sdk.entity.FeedbackResult
import com.lorrovia.sdk.ubform.sdk.form.FormType
import com.lorrovia.sdk.ubform.sdk.form.IntentCloserFactory
import java.io.File

/**
 * Throws NameNotFoundException when the context's package is not installed.
 */
fun Context.getPackageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)

/** Charge in percent from the sticky battery broadcast, or -1 when the device sent none. */
fun Context.getBatteryLevel(): Float {
    val battery = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ?: return -1f
    // E.g. level 42 on scale 100 gives 42.0, and level 3 on scale 4 gives 75.0. A missing level on
    // scale 100 gives -1, the same result as no broadcast.
    return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100f / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
}

@Suppress("DEPRECATION")
private fun Context.getActiveNetwork(): NetworkInfo? =
    (getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo

/**
 * True only when an active network exists and reports itself connected.
 */
@Suppress("DEPRECATION")
fun Context.getReachability(): Boolean = getActiveNetwork()?.isConnected == true

@Suppress("DEPRECATION")
fun Context.getConnectivityType(): String = when (getActiveNetwork()?.type) {
    null -> "NONE"
    ConnectivityManager.TYPE_WIFI -> "WIFI"
    ConnectivityManager.TYPE_MOBILE -> "MOBILE"
    ConnectivityManager.TYPE_ETHERNET -> "ETHERNET"
    else -> "OTHER"
}

/** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
fun Context.getOrientation(): Int = resources.configuration.orientation

/**
 * Writes the default display's size in pixels into the given point and returns that same point.
 */
@Suppress("DEPRECATION")
fun Context.getDisplaySize(point: Point): Point =
    point.also { (getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getSize(it) }

/**
 * Free memory and total memory each call this separately, so the two values may come from
 * different moments.
 */
private fun Context.readMemoryInfo(memoryInfo: ActivityManager.MemoryInfo) =
    memoryInfo.also { (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(it) }

fun Context.getFreeMemory(memoryInfo: ActivityManager.MemoryInfo): Long = readMemoryInfo(memoryInfo).availMem

fun Context.getTotalMemory(memoryInfo: ActivityManager.MemoryInfo): Long = readMemoryInfo(memoryInfo).totalMem

/** Opens this app's page in the Play Store. */
fun Context.getPlayStoreIntent(): Intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))

/**
 * False when no installed activity handles the market: link.
 */
fun Context.isPlayStoreAvailable(): Boolean = getPlayStoreIntent().resolveActivity(packageManager) != null

/** The file [name] in the app's own Pictures folder. */
fun Context.createFileInPictures(name: String): File = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name)

/**
 * Sends a broadcast built from the form kind and the result; IntentCloserFactory decides the
 * intent's contents.
 */
internal fun Context.sendCloseFormBroadcast(formType: FormType, result: FeedbackResult) =
    sendBroadcast(IntentCloserFactory.createIntent(formType, result))
