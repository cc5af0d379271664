/*
 * Holds a mutable list of event names as its only state.
 */
package com.lorrovia.sdk.ubform.eventengine

internal class EventEngine(private val events: MutableList<String>)
