/*
 * Holds the screenshot file and the passive form store.
 */
package com.lorrovia.sdk.ubform.sdk.passiveForm

import java.io.File

internal class PassiveFormManager(val screenshotFile: File, private val store: PassiveFormStore)
