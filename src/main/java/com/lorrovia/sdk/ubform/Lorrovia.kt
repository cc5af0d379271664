package com.lorrovia.sdk.ubform

import android.content.Context
import com.lorrovia.sdk.ubform.di.Resolver
import com.lorrovia.sdk.ubform.net.http.LorroviaHttpClient

/** The SDK's public entry: a host app starts the SDK here and resolves its components from the result. */
object Lorrovia {

    /** Address of the SDK's server, read when a request is built. */
    @JvmStatic
    var serverUrl = "https://api.lorrovia.com"

    /**
     * Starts the SDK for the app [appId]. A [client] handed in here serves every request of the
     * SDK; without one the SDK's own Volley client does.
     */
    @JvmStatic
    @JvmOverloads
    fun start(context: Context, appId: String?, client: LorroviaHttpClient? = null): Resolver = Resolver(listOf(
        createTelemetryModule(),
        createCommonModule(context, appId, client),
        createPassiveFormModule(context),
        createFeaturebillaModule(context),
        createCampaignFormModule()
    ))
}
