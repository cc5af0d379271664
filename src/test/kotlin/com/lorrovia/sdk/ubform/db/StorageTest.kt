/*
 * Runs CampaignDataSource and FormDataSource against the SQLite database that DatabaseHelper opens
 * under Robolectric. Each test takes the writable database from the shared helper, and the @After
 * step closes the helper and drops it so the next test opens a fresh one. The insert helper fills
 * every campaign column with values built from the id, so a row read back can be compared column
 * by column. The tests cover update round trips, forms stored twice, duplicate and unknown ids,
 * and clearing.
 */
package com.lorrovia.sdk.ubform.db

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StorageTest {
    private val db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).writableDatabase

    @After
    fun forgetInstance() {
        // The safe call matters: duplicateIdsUnknownIdsAndClearing already calls this itself, so
        // when @After runs again the instance is null.
        DatabaseHelper.instance?.close()
        DatabaseHelper.instance = null
    }

    /**
     * Column values come from the id; insert("c1") writes formId "form-c1" and targetingId "t-c1",
     * which the expected map below repeats.
     */
    private fun insert(id: String, appId: String = "app", form: String = "{}") =
        CampaignDataSource.insertCampaign(db, appId, id, "active", "form-$id", form, "t-$id", "2026-01-01", "bottom", "rule")

    /**
     * Turns each row into a column-name-to-string map until moveToNext fails. use closes the
     * cursor, and numbers come back as text, for example timesShown as "3".
     */
    private fun campaignsOf(appId: String) = CampaignDataSource.getCampaignDataWithAppId(db, appId).use { c ->
        generateSequence { if (c.moveToNext()) (0 until c.columnCount).associate { c.getColumnName(it) to c.getString(it) } else null }.toList()
    }

    /**
     * formJson is read directly because the expected map of a campaign row has no formJson entry.
     */
    private fun formJsonOf(id: String) = db.query("campaigns", arrayOf("formJson"), "_id = ?", arrayOf(id), null, null, null)
        .use { it.moveToFirst(); it.getString(0) }

    @Test
    fun campaignRoundTrip() {
        // SQLiteDatabase.insert returns the new row id, or -1 when the row is refused.
        assertTrue(insert("c1") > 0)
        insert("c2")
        insert("other", appId = "another app")
        // Each update returns the number of rows it changed, so 1 means the id matched exactly one
        // campaign.
        assertEquals(1, CampaignDataSource.updateCampaignStatus(db, "c1", "done"))
        assertEquals(1, CampaignDataSource.updateCampaignTimesShown(db, "c1", 3))
        assertEquals(1, CampaignDataSource.updateCampaignRule(db, "c1", "new rule"))
        assertEquals(1, CampaignDataSource.updateCampaignForm(db, "c1", "{\"v\":2}"))

        val campaigns = campaignsOf("app")
        // Only the two rows of "app" are expected, in insertion order; the campaign of "another
        // app" is left out.
        assertEquals(listOf("c1", "c2"), campaigns.map { it["_id"] })
        assertEquals(
            mapOf("_id" to "c1", "status" to "done", "timesShown" to "3", "formId" to "form-c1", "targetingId" to "t-c1",
                "createdAt" to "2026-01-01", "bannerPosition" to "bottom", "targetingRuleByteArray" to "new rule"),
            campaigns[0])
        assertEquals("active", campaigns[1]["status"])
        assertEquals("{\"v\":2}", formJsonOf("c1"))

        // deleteCampaigns returns the total number of rows removed across all the given ids.
        assertEquals(2, CampaignDataSource.deleteCampaigns(db, listOf("c1", "c2")))
        assertEquals(emptyList<Any>(), campaignsOf("app"))
        assertEquals(1, campaignsOf("another app").size)
    }

    @Test
    fun formRoundTripReplacesAFormStoredAgain() {
        FormDataSource.insert(db, "f1", "{\"q\":1}")
        // The second insert of f1 replaces the first. deleteAll later reports 2 rows, not 3, so f1
        // is never stored twice.
        FormDataSource.insert(db, "f1", "{\"q\":2}")
        FormDataSource.insert(db, "f2", "{}")
        assertEquals("{\"q\":2}", FormDataSource.getFormById(db, "f1"))
        // An unknown id gives an empty string, not null.
        assertEquals("", FormDataSource.getFormById(db, "unknown"))
        assertEquals(2, FormDataSource.deleteAll(db))
        assertEquals("", FormDataSource.getFormById(db, "f1"))
    }

    @Test
    fun duplicateIdsUnknownIdsAndClearing() {
        insert("c1", form = "first")
        // A repeated campaign id is refused with -1, and the first row's formJson stays as it was.
        assertEquals(-1L, insert("c1", form = "second"))
        assertEquals("first", formJsonOf("c1"))
        assertEquals(0, CampaignDataSource.updateCampaignStatus(db, "unknown", "done"))
        assertEquals(0, CampaignDataSource.deleteCampaigns(db, emptyList()))
        assertEquals(0, CampaignDataSource.deleteCampaigns(db, listOf("unknown")))

        FormDataSource.insert(db, "f1", "{}")
        // clear takes no database argument, yet it is expected to empty both the campaigns and the
        // forms held by the current helper.
        CampaignDataSource.clear()
        assertEquals(emptyList<Any>(), campaignsOf("app"))
        assertEquals("", FormDataSource.getFormById(db, "f1"))

        forgetInstance()
        // With no helper instance, clear must not throw and must not create one.
        CampaignDataSource.clear()
        assertNull(DatabaseHelper.instance)
    }
}
