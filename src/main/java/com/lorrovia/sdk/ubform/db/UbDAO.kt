/*
 * Bundles a SQLite database with the campaign and form data sources and the targeting options
 * parser, all given at construction.
 */
package com.lorrovia.sdk.ubform.db

import android.database.sqlite.SQLiteDatabase
import com.lorrovia.sdk.ubform.net.parser.TargetingOptionsParser

internal class UbDAO(
    private val db: SQLiteDatabase,
    private val campaignDataSource: CampaignDataSource,
    private val formDataSource: FormDataSource,
    private val targetingOptionsParser: TargetingOptionsParser
)
