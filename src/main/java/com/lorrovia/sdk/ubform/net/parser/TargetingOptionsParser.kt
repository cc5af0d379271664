/*
 * Declares a singleton parser object with no members.
 */
package com.lorrovia.sdk.ubform.net.parser

internal object TargetingOptionsParser
