/*
 * Holds collaborators fixed at construction: the form service and payload generator, the
 * resubmission service and the retry queue database, plus the context, the app snapshot and the
 * telemetry client.
 */
package com.lorrovia.sdk.ubform.sdk.passiveForm

import android.content.Context
import com.lorrovia.sdk.ubform.AppInfo
import com.lorrovia.sdk.ubform.db.RetryQueueDB
import com.lorrovia.sdk.ubform.net.FeedbackResubmissionService
import com.lorrovia.sdk.ubform.telemetry.UbTelemetryClient
import com.lorrovia.sdk.ubform.utils.PayloadGenerator

internal class PassiveSubmissionManager(
    private val context: Context,
    private val service: PassiveFormService,
    private val payloadGenerator: PayloadGenerator,
    private val resubmissionService: FeedbackResubmissionService,
    private val retryQueue: RetryQueueDB,
    private val appInfo: AppInfo,
    private val telemetryClient: UbTelemetryClient
)
