package com.lorrovia.sdk.ubform.net.http

/** Sends the SDK's requests; a host app may hand in its own at the start. */
interface LorroviaHttpClient {
    /** Hands the response body to [onResponse], or the failure to [onError]. */
    fun execute(request: UbRequest, onResponse: (String) -> Unit, onError: (Exception) -> Unit)
}

/** A GET request of the SDK. */
data class UbRequest(val url: String)
