/*
 * Exposes settings loading as a Deferred, so callers await the map.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

import kotlinx.coroutines.Deferred

interface FeaturebillaStore {
    /** This app's feature settings; a failed request completes it with the error. */
    fun loadSettings(): Deferred<Map<String, Any>>
}
