/*
 * Turns the client's callback API into a Deferred. The response body is parsed inside runCatching,
 * so a parse exception fails the Deferred instead of escaping into the client's callback, and a
 * request error fails it too.
 */
package com.lorrovia.sdk.ubform.net.http

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.completeWith

internal class HttpRequestHelper(private val client: LorroviaHttpClient, private val appId: String?) {

    /** Sends [request] and parses its answer; a failed request or parse completes the result with the error. */
    fun <T> send(request: UbRequest, parse: (String) -> T): Deferred<T> = CompletableDeferred<T>().also { result ->
        client.execute(request, { body -> result.completeWith(runCatching { parse(body) }) }, { result.completeExceptionally(it) })
    }
}
