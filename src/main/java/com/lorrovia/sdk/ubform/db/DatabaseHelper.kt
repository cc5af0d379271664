/*
 * Owns one SQLite file at schema version 1 that holds a campaigns table and a forms table. A
 * single app-wide instance is created lazily, and clearDb empties both tables inside one
 * transaction.
 */
package com.lorrovia.sdk.ubform.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lorrovia.sdk.ubform.utils.ext.inTransaction

/** The SDK's database of campaigns and forms; both key their rows by the campaign or form id. */
class DatabaseHelper private constructor(context: Context) : SQLiteOpenHelper(context, "lorrovia.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // timesShown defaults to 0, so a campaign row inserted without it starts with no showings.
        db.execSQL("CREATE TABLE campaigns (_id TEXT PRIMARY KEY, appId TEXT, status TEXT, formId TEXT, " +
                "formJson TEXT, targetingRuleByteArray TEXT, targetingId TEXT, createdAt TEXT, " +
                "bannerPosition TEXT, timesShown INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE forms (_id TEXT PRIMARY KEY, json TEXT)")
    }

    /**
     * The upgrade does nothing, so raising the version number leaves the existing tables exactly
     * as they were.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Removes every campaign and form. */
    fun clearDb() {
        writableDatabase.inTransaction {
            it.delete("campaigns", null, null)
            it.delete("forms", null, null)
        }
    }

    companion object {
        /** Null until the first getInstance. */
        @Volatile
        var instance: DatabaseHelper? = null
            internal set

        /**
         * Synchronized so that two concurrent first calls cannot build two helpers; only the
         * application context is kept.
         */
        @Synchronized
        fun getInstance(context: Context): DatabaseHelper =
            instance ?: DatabaseHelper(context.applicationContext).also { instance = it }
    }
}
