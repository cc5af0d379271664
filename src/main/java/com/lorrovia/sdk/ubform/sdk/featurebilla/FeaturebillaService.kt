/*
 * Exposes the app's feature settings as an asynchronous string-keyed map.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

import kotlinx.coroutines.Deferred

internal interface FeaturebillaService {
    fun getSettings(): Deferred<Map<String, Any>>
}
