/*
 * Builds the SDK's dependency modules. Each module function fills a providers map, keyed by Java
 * class, with Provider lambdas that construct an object, and get() calls inside those lambdas
 * supply the constructor arguments. The common module registers the shared pieces: request queue,
 * app info, database, DAO, HTTP client, request helper, request builder and Gson. The telemetry,
 * passive form, featurebilla and campaign modules register their services, stores and managers on
 * top of these. Work that lives inside a Provider lambda, such as the device snapshot or the
 * Android ID read, runs when that provider is invoked rather than when the module is created.
 */
package com.lorrovia.sdk.ubform

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Point
import android.provider.Settings
import com.android.volley.RequestQueue
import com.google.gson.Gson
import com.lorrovia.sdk.ubform.db.CampaignDataSource
import com.lorrovia.sdk.ubform.db.DatabaseHelper
import com.lorrovia.sdk.ubform.db.FormDataSource
import com.lorrovia.sdk.ubform.db.RetryQueueDB
import com.lorrovia.sdk.ubform.db.UbDAO
import com.lorrovia.sdk.ubform.di.Module
import com.lorrovia.sdk.ubform.di.Provider
import com.lorrovia.sdk.ubform.di.module
import com.lorrovia.sdk.ubform.eventengine.EventEngine
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.net.RequestBuilder
import com.lorrovia.sdk.ubform.net.RequestBuilderInterface
import com.lorrovia.sdk.ubform.net.http.HttpRequestHelper
import com.lorrovia.sdk.ubform.net.http.UbInternalClient
import com.lorrovia.sdk.ubform.net.http.UbRequestAdapter
import com.lorrovia.sdk.ubform.net.http.LorroviaHttpClient
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser
import com.lorrovia.sdk.ubform.sdk.campaign.CampaignManager
import com.lorrovia.sdk.ubform.sdk.campaign.CampaignService
import com.lorrovia.sdk.ubform.sdk.campaign.CampaignStore
import com.lorrovia.sdk.ubform.sdk.campaign.CampaignSubmissionManager
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaManager
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaManagerImpl
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaService
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaServiceImpl
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaStore
import com.lorrovia.sdk.ubform.sdk.featurebilla.FeaturebillaStoreImpl
import com.lorrovia.sdk.ubform.sdk.passiveForm.PassiveFormManager
import com.lorrovia.sdk.ubform.sdk.passiveForm.PassiveFormService
import com.lorrovia.sdk.ubform.sdk.passiveForm.PassiveFormStore
import com.lorrovia.sdk.ubform.sdk.passiveForm.PassiveSubmissionManager
import com.lorrovia.sdk.ubform.telemetry.UbTelemetryClient
import com.lorrovia.sdk.ubform.utils.PayloadGenerator
import com.lorrovia.sdk.ubform.utils.ext.createFileInPictures
import com.lorrovia.sdk.ubform.utils.ext.getBatteryLevel
import com.lorrovia.sdk.ubform.utils.ext.getConnectivityType
import com.lorrovia.sdk.ubform.utils.ext.getDisplaySize
import com.lorrovia.sdk.ubform.utils.ext.getFreeMemory
import com.lorrovia.sdk.ubform.utils.ext.getOrientation
import com.lorrovia.sdk.ubform.utils.ext.getPackageInfo
import com.lorrovia.sdk.ubform.utils.ext.getPlayStoreIntent
import com.lorrovia.sdk.ubform.utils.ext.getReachability
import com.lorrovia.sdk.ubform.utils.ext.getTotalMemory
import com.lorrovia.sdk.ubform.utils.ext.isPlayStoreAvailable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * Gathers the app's identity and a snapshot of device state into one AppInfo, using the
 * application context for package manager lookups.
 */
private fun createAppInfo(context: Context, appId: String?): AppInfo = context.applicationContext.run {
    val packageInfo = getPackageInfo()

    // Resolves the human-readable label from the app's own package name; if the package manager
    // reports NameNotFoundException, the plain package name is used instead.
    val appName: String = try {
        packageManager.run {
            getApplicationLabel(getApplicationInfo(applicationInfo.packageName, 0)) as String
        }
    } catch (e: PackageManager.NameNotFoundException) {
        packageInfo.packageName
    }
    // A null versionName and a null appId both become empty strings, so AppInfo always receives
    // non-null values for these two fields.
    val appVersion = packageInfo.versionName ?: ""
    val appIdOrEmpty = appId ?: ""
    val batteryLevel = context.getBatteryLevel()
    val reachability = context.getReachability()
    val connectivityType = context.getConnectivityType()
    val orientation = context.getOrientation()
    // A fresh Point is handed to the display-size helper, and the helper's return value is what
    // gets stored.
    val displaySize = Point().let { point ->
        context.getDisplaySize(point)
    }
    // Each memory reading gets its own new MemoryInfo, so the free and total values come from
    // separate calls.
    val freeMemory = ActivityManager.MemoryInfo().let { memoryInfo ->
        context.getFreeMemory(memoryInfo)
    }
    val totalMemory = ActivityManager.MemoryInfo().let { memoryInfo ->
        context.getTotalMemory(memoryInfo)
    }

    // The remaining properties keep their default values
    AppInfo(
        appName = appName,
        appVersion = appVersion,
        appId = appIdOrEmpty,
        batteryLevel = batteryLevel,
        reachability = reachability,
        connectivityType = connectivityType,
        orientation = orientation,
        displaySize = displaySize,
        freeMemory = freeMemory,
        totalMemory = totalMemory
    )
}

/**
 * The scope uses the main dispatcher with a plain Job, so a failing child coroutine cancels the
 * whole scope.
 */
internal fun createTelemetryModule(): Module = module {
    providers[CoroutineScope::class.java] = Provider { CoroutineScope(Dispatchers.Main + Job()) }
    providers[UbTelemetryClient::class.java] = Provider { UbTelemetryClient(get()) }
}

/**
 * The playStoreInfo default is evaluated once, when this function is called, so the Provider below
 * returns that captured value; AppInfo, by contrast, is rebuilt on each provider call.
 */
internal fun createCommonModule(
    context: Context,
    appId: String?,
    client: LorroviaHttpClient? = null,
    playStoreInfo: PlayStoreInfo = createPlayStoreInfo(context)
): Module = module {
    // Builds the Volley request queue from the supplied context.
    providers[RequestQueue::class.java] = Provider { UbInternalClient.createRequestQueue(context) }
    providers[AppInfo::class.java] = Provider { createAppInfo(context, appId) }
    providers[PlayStoreInfo::class.java] = Provider { playStoreInfo }
    // DATA
    providers[SQLiteDatabase::class.java] = Provider { DatabaseHelper.getInstance(context).writableDatabase }
    providers[UbDAO::class.java] = Provider { UbDAO(get(), CampaignDataSource, FormDataSource, TargetingOptionsParser) }
    // The explicit type argument keeps the provider typed as LorroviaHttpClient. An injected
    // client wins; when it is null, an UbInternalClient is built from the resolved request queue.
    providers[LorroviaHttpClient::class.java] = Provider<LorroviaHttpClient> {
        client ?: UbInternalClient(get(), UbRequestAdapter())
    }
    // HttpRequestHelper receives appId as given, possibly null, unlike AppInfo, which maps a null
    // appId to an empty string.
    providers[HttpRequestHelper::class.java] = Provider { HttpRequestHelper(get(), appId) }
    providers[RequestBuilderInterface::class.java] = Provider { RequestBuilder(RequestBuilderCallback(), get()) }
    providers[Gson::class.java] = Provider { Gson() }
}

/**
 * Passive form wiring. Its PayloadGenerator provider is keyed the same way as the one in the
 * campaign module.
 */
internal fun createPassiveFormModule(context: Context): Module = module {
    providers[PayloadGenerator::class.java] = Provider { PayloadGenerator() }

    providers[FeedbackResubmissionService::class.java] = Provider { FeedbackResubmissionService() }
    providers[PassiveFormService::class.java] = Provider { PassiveFormService(get(), get()) }
    providers[PassiveFormStore::class.java] = Provider { PassiveFormStore(get(), get()) }
    providers[PassiveFormManager::class.java] = Provider {
        // The screenshot file is created in pictures storage each time this provider is invoked.
        PassiveFormManager(context.createFileInPictures("lorrovia_screenshot.jpg"), get())
    }
    providers[PassiveSubmissionManager::class.java] = Provider {
        // The retry queue is taken from the RetryQueueDB singleton using the application context,
        // while the remaining arguments come from get().
        PassiveSubmissionManager(
            context.applicationContext,
            get(),
            get(),
            get(),
            RetryQueueDB.getInstance(context.applicationContext),
            get(),
            get()
        )
    }
}

/**
 * Featurebilla wiring: a service, a store built on one dependency, and a manager that also
 * receives the device's Android ID.
 */
internal fun createFeaturebillaModule(context: Context): Module = module {
    providers[FeaturebillaService::class.java] = Provider { FeaturebillaServiceImpl(get(), get(), get()) }
    providers[FeaturebillaStore::class.java] = Provider { FeaturebillaStoreImpl(get()) }
    providers[FeaturebillaManager::class.java] = Provider {
        FeaturebillaManagerImpl(get(), context.getAndroidId())
    }
}

/**
 * Reads Settings.Secure.ANDROID_ID. The lint suppression covers the hardware-identifier warning.
 */
@SuppressLint("HardwareIds")
private fun Context.getAndroidId(): String =
    Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

/**
 * Campaign form wiring. It takes no context because every dependency comes from get() or is
 * constructed inline.
 */
internal fun createCampaignFormModule(): Module = module {
    providers[PayloadGenerator::class.java] = Provider { PayloadGenerator() }

    providers[CampaignService::class.java] = Provider { CampaignService(get(), get()) }
    providers[CampaignSubmissionManager::class.java] = Provider { CampaignSubmissionManager(get(), get(), get(), get()) }

    // Stores manage the data, dependent on services and DAO's.
    providers[CampaignStore::class.java] = Provider { CampaignStore(get(), get()) }

    // Application managers, dependent on data stores and injected application dependencies
    providers[CampaignManager::class.java] = Provider {
        // Each CampaignManager gets its own EventEngine, started with an empty mutable list.
        CampaignManager(EventEngine(mutableListOf()), get(), get(), get(), get())
    }
}

/**
 * Captures the Play Store intent and whether the Play Store is available, so both travel together
 * as a single PlayStoreInfo.
 */
private fun createPlayStoreInfo(context: Context): PlayStoreInfo {
    return PlayStoreInfo(
        context.getPlayStoreIntent(),
        context.isPlayStoreAvailable()
    )
}
