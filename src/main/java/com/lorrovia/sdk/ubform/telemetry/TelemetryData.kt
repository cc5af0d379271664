/*
 * Models telemetry entries as key-value pairs that hold Serializable values. Base entries fix
 * their own key and default to an empty string or zero. Specific entries take any key, and each
 * subclass sets its TelemetryOption, such as MEMORY for Database and NO_TRACKING for Metadata.
 */
package com.lorrovia.sdk.ubform.telemetry

import java.io.Serializable

/**
 * Telemetry entry, either base data or specific data tied to a [TelemetryOption].
 */
sealed class TelemetryData {
    sealed class Base(
        val key: String,
        val value: Serializable
    ) : TelemetryData() {
        class Id(value: String = "") : Base("id", value)
        class Timestamp(value: String = "") : Base("timestamp", value)
        /**
         * The Int is boxed so it can be stored as a Serializable value.
         */
        class Option(value: Int = 0) : Base("option", value)
        class OriginClass(value: String = "") : Base("originClass", value)
    }

    sealed class Specific(
        val key: String,
        val value: Serializable,
        val option: TelemetryOption
    ) : TelemetryData() {
        class Database(key: String, value: Serializable) : Specific(key, value, TelemetryOption.MEMORY)
        class Metadata(key: String, value: Serializable) : Specific(key, value, TelemetryOption.NO_TRACKING)
        class Network(key: String, value: Serializable) : Specific(key, value, TelemetryOption.NETWORK)
        class Property(key: String, value: Serializable) : Specific(key, value, TelemetryOption.PROPERTY)
        class Method(key: String, value: Serializable) : Specific(key, value, TelemetryOption.METHOD)
    }
}
