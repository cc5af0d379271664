/*
 * Abstracts how the settings request is built, so services depend only on this interface.
 */
package com.lorrovia.sdk.ubform.net

import com.lorrovia.sdk.ubform.net.http.UbRequest

internal interface RequestBuilderInterface {
    fun settingsRequest(): UbRequest
}
