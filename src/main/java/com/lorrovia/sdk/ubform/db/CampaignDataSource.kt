/*
 * Stores, queries, updates and deletes rows of the "campaigns" SQLite table on a database handle
 * passed in by the caller, running each of these inside inTransaction. New campaigns are added
 * without touching rows already stored. Single columns are changed afterwards through the four
 * updateCampaign methods, which share the private update helper keyed on _id. clear goes through
 * DatabaseHelper.instance instead of a passed-in database.
 */
package com.lorrovia.sdk.ubform.db

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.lorrovia.sdk.ubform.utils.ext.inTransaction

object CampaignDataSource {

    fun clear() {
        // Does nothing when DatabaseHelper.instance is null.
        DatabaseHelper.instance?.clearDb()
    }

    /**
     * Maps each argument to a column, storing campaignId as _id and targetingOptions in
     * targetingRuleByteArray. Returns the new row id, or -1 when the insert is ignored because the
     * id is already stored.
     */
    fun insertCampaign(db: SQLiteDatabase,
                       appId: String,
                       campaignId: String,
                       campaignStatus: String,
                       formId: String,
                       formString: String,
                       targetingId: String,
                       createdAt: String,
                       bannerPosition: String,
                       targetingOptions: String): Long = db.inTransaction {
        val values = ContentValues()
        values.put("appId", appId)
        values.put("_id", campaignId)
        values.put("status", campaignStatus)
        values.put("formId", formId)
        values.put("formJson", formString)
        values.put("targetingRuleByteArray", targetingOptions)
        values.put("targetingId", targetingId)
        values.put("createdAt", createdAt)
        values.put("bannerPosition", bannerPosition)
        // An already stored campaign with the same id is kept as it is
        it.insertWithOnConflict("campaigns", null, values, SQLiteDatabase.CONFLICT_IGNORE)
    }

    fun getCampaignDataWithAppId(db: SQLiteDatabase, appId: String): Cursor {
        val whereClause = "appId = ? "
        val whereArgs = arrayOf(appId)
        // timesShown is read here but not set by insertCampaign; in this file it only gets a value
        // through updateCampaignTimesShown.
        val columns = arrayOf("_id", "status",
                "timesShown", "formId",
                "targetingId", "createdAt",
                "bannerPosition", "targetingRuleByteArray")
        // The Cursor is returned still open, so the caller must close it after reading.
        return db.inTransaction {
            db.query("campaigns",
                    columns,
                    whereClause, whereArgs, null, null, null)
        }
    }

    fun updateCampaignStatus(db: SQLiteDatabase, campaignId: String, campaignStatus: String): Int {
        val values = ContentValues()
        values.put("status", campaignStatus)
        return update(db, campaignId, values)
    }

    fun updateCampaignForm(db: SQLiteDatabase, campaignId: String, campaignFormStr: String): Int {
        val values = ContentValues()
        values.put("formJson", campaignFormStr)
        return update(db, campaignId, values)
    }

    fun updateCampaignTimesShown(db: SQLiteDatabase, campaignId: String, timesShown: Int): Int {
        val values = ContentValues()
        values.put("timesShown", timesShown)
        return update(db, campaignId, values)
    }

    fun updateCampaignRule(db: SQLiteDatabase, campaignId: String, rule: String): Int {
        val values = ContentValues()
        values.put("targetingRuleByteArray", rule)
        return update(db, campaignId, values)
    }

    fun deleteCampaigns(db: SQLiteDatabase, campaignIds: List<String>): Int {
        var counter = 0
        // Each id adds the number of rows it removed. For example, ["a", "b"] with only "a" stored
        // returns 1, and an empty list returns 0.
        db.inTransaction {
            for (campaignId in campaignIds) {
                counter += db.delete("campaigns", "_id = ?", arrayOf(campaignId))
            }
        }
        return counter
    }

    /**
     * Shared by the four updateCampaign methods. Returns the number of rows changed, which is 0
     * when no campaign has this id.
     */
    private fun update(db: SQLiteDatabase, campaignId: String, values: ContentValues): Int {
        val whereArgs = arrayOf(campaignId)
        return db.inTransaction {
            db.update("campaigns", values, "_id = ? ", whereArgs)
        }
    }

}
