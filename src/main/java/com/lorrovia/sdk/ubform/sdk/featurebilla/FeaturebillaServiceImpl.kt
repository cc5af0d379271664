/*
 * Fetches the settings request through the helper and parses the body with Gson into a map. A
 * parse failure fails the Deferred, and because the cast is unchecked, the value types are
 * whatever Gson produced.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

import com.google.gson.Gson
import com.lorrovia.sdk.ubform.net.RequestBuilderInterface
import com.lorrovia.sdk.ubform.net.http.HttpRequestHelper

internal class FeaturebillaServiceImpl(
    private val requestBuilder: RequestBuilderInterface,
    private val requestHelper: HttpRequestHelper,
    private val gson: Gson
) : FeaturebillaService {

    @Suppress("UNCHECKED_CAST")
    override fun getSettings() = requestHelper.send(requestBuilder.settingsRequest()) {
        gson.fromJson(it, Map::class.java) as Map<String, Any>
    }
}
