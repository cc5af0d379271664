/*
 * Robolectric tests that start the SDK against a faked package label and version, battery level
 * and Android id. They check that every registered provider resolves, and that the device
 * readings, the Play Store intent, the default client, the user id and the screenshot file come
 * out as set. Two further tests check module precedence, that an injected client is resolved, and
 * the app-name fallback.
 */
package com.lorrovia.sdk.ubform

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.BatteryManager
import android.os.Environment
import android.provider.Settings
import com.lorrovia.sdk.ubform.di.Provider
import com.lorrovia.sdk.ubform.di.Resolver
import com.lorrovia.sdk.ubform.di.module
import com.lorrovia.sdk.ubform.net.http.LorroviaHttpClient
import com.lorrovia.sdk.ubform.net.http.UbInternalClient
import com.lorrovia.sdk.ubform.net.http.UbRequest
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaManager
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaManagerImpl
import com.lorrovia.sdk.ubform.sdk.passiveForm.PassiveFormManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SdkStartTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends a sticky battery broadcast with scale 100, so the SDK reads back exactly the given
     * level; a later call replaces the earlier sticky intent.
     */
    private fun setBattery(level: Int) = app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))

    @Test
    fun startResolvesTheGraphWithDeviceValues() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            versionName = "2.1"
            applicationInfo!!.nonLocalizedLabel = "Notes"
        }
        setBattery(42)
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val sdk = Lorrovia.start(app, "app-1")
        // Resolves every registered key once, so a provider that throws or returns null fails the
        // test with the class name as its message.
        sdk.providers.keys.forEach { assertNotNull(it.name, sdk.get(it)) }

        val info = sdk.get<AppInfo>()
        assertEquals(listOf("Notes", "2.1", "app-1"), listOf(info.appName, info.appVersion, info.appId))
        assertEquals(42f, info.batteryLevel)
        assertEquals(Configuration.ORIENTATION_PORTRAIT, info.orientation)
        // These expect the runner's default network state: connected, and of mobile type.
        assertTrue(info.reachability)
        assertEquals("MOBILE", info.connectivityType)
        assertEquals(app.resources.displayMetrics.widthPixels, info.displaySize.x)
        assertTrue(info.totalMemory >= info.freeMemory)

        // After the battery and orientation change, a fresh get() reflects both, which shows that
        // AppInfo's provider runs on every get and reads live values.
        setBattery(7)
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(7f, sdk.get<AppInfo>().batteryLevel)
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, sdk.get<AppInfo>().orientation)

        val storeIntent = sdk.get<PlayStoreInfo>().intent
        assertEquals("market://details?id=${app.packageName}", storeIntent.dataString)
        assertTrue(sdk.get<LorroviaHttpClient>() is UbInternalClient)
        // The user id must equal the Android id stored above.
        assertEquals("a1b2c3", (sdk.get<FeaturebillaManager>() as FeaturebillaManagerImpl).userId)
        assertEquals(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "lorrovia_screenshot.jpg"),
            sdk.get<PassiveFormManager>().screenshotFile)
    }

    @Test
    fun laterModuleReplacesAKeyAndAnInjectedClientIsResolved() {
        val first = module { providers[String::class.java] = Provider { "first" } }
        val second = module { providers[String::class.java] = Provider { "second" } }
        // Both modules register String, and the later one wins the merge.
        assertEquals("second", Resolver(listOf(first, second)).get<String>())

        val client = object : LorroviaHttpClient {
            override fun execute(request: UbRequest, onResponse: (String) -> Unit, onError: (Exception) -> Unit) = Unit
        }
        // The client passed to start is the very instance the graph resolves.
        assertSame(client, Lorrovia.start(app, "app-1", client).get<LorroviaHttpClient>())
    }

    @Test
    fun appNameFallsBackToThePackageNameWhenTheLabelLookupFails() {
        // Pointing applicationInfo at an uninstalled package makes the label lookup fail; the
        // expected name is the context's own package name, and start also accepts a null app id.
        app.applicationInfo.packageName = "not.installed"
        assertEquals(app.packageName, Lorrovia.start(app, null).get<AppInfo>().appName)
    }
}
