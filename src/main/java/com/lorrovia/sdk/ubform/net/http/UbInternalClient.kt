/*
 * Implements the SDK's client by converting each request with the adapter and adding it to a
 * Volley queue, which runs the request and calls back later.
 */
package com.lorrovia.sdk.ubform.net.http

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/** The SDK's own client, over Volley; its answers arrive on the main thread. */
internal class UbInternalClient(private val queue: RequestQueue, private val adapter: UbRequestAdapter) : LorroviaHttpClient {

    override fun execute(request: UbRequest, onResponse: (String) -> Unit, onError: (Exception) -> Unit) {
        queue.add(adapter.toVolleyRequest(request, onResponse, onError))
    }

    companion object {
        /**
         * Uses the application context so the queue keeps no activity alive.
         */
        fun createRequestQueue(context: Context): RequestQueue = Volley.newRequestQueue(context.applicationContext)
    }
}
