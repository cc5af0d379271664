/*
 * Declares an internal class with no members or state.
 */
package com.lorrovia.sdk.ubform.utils

internal class PayloadGenerator
