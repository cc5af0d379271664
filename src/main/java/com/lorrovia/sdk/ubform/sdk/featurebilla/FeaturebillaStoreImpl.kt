/*
 * Loads feature settings by passing the call straight through to the service's getSettings.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

internal class FeaturebillaStoreImpl(private val service: FeaturebillaService) : FeaturebillaStore {

    override fun loadSettings() = service.getSettings()
}
