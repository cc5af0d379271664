/*
 * Keeps a coroutine scope as its only state.
 */
package com.lorrovia.sdk.ubform.telemetry

import kotlinx.coroutines.CoroutineScope

internal class UbTelemetryClient(private val scope: CoroutineScope)
