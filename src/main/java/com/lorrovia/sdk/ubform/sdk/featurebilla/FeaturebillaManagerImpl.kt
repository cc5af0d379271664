/*
 * Keeps a settings store and a public user id.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

internal class FeaturebillaManagerImpl(private val store: FeaturebillaStore, val userId: String) : FeaturebillaManager
