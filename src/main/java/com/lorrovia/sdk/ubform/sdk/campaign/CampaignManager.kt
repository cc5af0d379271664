/*
 * Holds the event engine, the campaign store, the submission manager and the app and Play Store
 * snapshots, all given at construction.
 */
package com.lorrovia.sdk.ubform.sdk.campaign

import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.PlayStoreInfo
import com.lorrovia.sdk.ubform.eventengine.EventEngine

internal class CampaignManager(
    private val eventEngine: EventEngine,
    private val store: CampaignStore,
    private val submissionManager: CampaignSubmissionManager,
    private val appInfo: AppInfo,
    private val playStoreInfo: PlayStoreInfo
)
