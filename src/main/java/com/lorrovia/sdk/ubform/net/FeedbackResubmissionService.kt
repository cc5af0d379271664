/*
 * Declares an internal class with no members or constructor arguments.
 */
package com.lorrovia.sdk.ubform.net

internal class FeedbackResubmissionService
