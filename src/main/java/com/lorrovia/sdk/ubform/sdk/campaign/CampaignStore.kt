/*
 * Combines the campaign service with the database access object.
 */
package com.lorrovia.sdk.ubform.sdk.campaign

import com.lorrovia.sdk.ubform.db.UbDAO

internal class CampaignStore(private val service: CampaignService, private val dao: UbDAO)
