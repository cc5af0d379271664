/*
 * Maps an SDK request to a Volley GET StringRequest whose success and error listeners forward to
 * the given callbacks.
 */
package com.lorrovia.sdk.ubform.net.http

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest

internal class UbRequestAdapter {

    fun toVolleyRequest(request: UbRequest, onResponse: (String) -> Unit, onError: (Exception) -> Unit): Request<String> =
        StringRequest(Request.Method.GET, request.url, { onResponse(it) }, { onError(it) })
}
