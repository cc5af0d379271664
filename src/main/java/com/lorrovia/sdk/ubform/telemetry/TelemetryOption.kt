/*
 * Names five telemetry choices; their order sets each constant's ordinal.
 */
package com.lorrovia.sdk.ubform.telemetry

enum class TelemetryOption {
    MEMORY, NO_TRACKING, NETWORK, PROPERTY, METHOD
}
