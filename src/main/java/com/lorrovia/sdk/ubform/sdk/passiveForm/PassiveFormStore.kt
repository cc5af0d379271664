/*
 * Combines the passive form service with the database access object.
 */
package com.lorrovia.sdk.ubform.sdk.passiveForm

import com.lorrovia.sdk.ubform.db.UbDAO

internal class PassiveFormStore(private val service: PassiveFormService, private val dao: UbDAO)
