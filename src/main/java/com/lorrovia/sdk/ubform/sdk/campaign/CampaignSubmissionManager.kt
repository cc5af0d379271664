/*
 * Holds the campaign service, the payload generator, the resubmission service and the app snapshot
 * it is constructed with.
 */
package com.lorrovia.sdk.ubform.sdk.campaign

import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.utils.PayloadGenerator

internal class CampaignSubmissionManager(
    private val service: CampaignService,
    private val payloadGenerator: PayloadGenerator,
    private val resubmissionService: FeedbackResubmissionService,
    private val appInfo: AppInfo
)
