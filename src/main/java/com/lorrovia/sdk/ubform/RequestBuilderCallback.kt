/*
 * Declares an internal class with no members that RequestBuilder takes as a constructor argument.
 */
package com.lorrovia.sdk.ubform

internal class RequestBuilderCallback
