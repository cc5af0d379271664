/*
 * Pairs the request builder with the HTTP helper, as the campaign service does.
 */
package com.lorrovia.sdk.ubform.sdk.passiveForm

import com.lorrovia.sdk.ubform.net.RequestBuilderInterface
import com.lorrovia.sdk.ubform.net.http.HttpRequestHelper

internal class PassiveFormService(
    private val requestBuilder: RequestBuilderInterface,
    private val requestHelper: HttpRequestHelper
)
