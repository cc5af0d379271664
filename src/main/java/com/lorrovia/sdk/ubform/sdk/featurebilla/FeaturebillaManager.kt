/*
 * Declares an empty internal interface that FeaturebillaManagerImpl implements.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

internal interface FeaturebillaManager
