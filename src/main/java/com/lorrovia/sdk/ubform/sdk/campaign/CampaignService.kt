/*
 * Pairs the request builder with the HTTP helper, its only dependencies.
 */
package com.lorrovia.sdk.ubform.sdk.campaign

import com.lorrovia.sdk.ubform.net.RequestBuilderInterface
import com.lorrovia.sdk.ubform.net.http.HttpRequestHelper

internal class CampaignService(
    private val requestBuilder: RequestBuilderInterface,
    private val requestHelper: HttpRequestHelper
)
