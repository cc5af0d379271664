/*
 * Keeps form JSON in the "forms" table keyed by form id, running each insert, lookup and delete
 * through inTransaction on the passed-in database.
 */
package com.lorrovia.sdk.ubform.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.lorrovia.sdk.ubform.utils.ext.inTransaction

object FormDataSource {

    fun insert(db: SQLiteDatabase, formId: String, formStr: String): Long {
        val values = ContentValues()
        values.put("_id", formId)
        values.put("json", formStr)
        return db.inTransaction {
            // Unlike campaigns, a stored form with the same id is overwritten by the new JSON.
            it.insertWithOnConflict("forms", null, values, SQLiteDatabase.CONFLICT_REPLACE)
        }
    }

    fun getFormById(db: SQLiteDatabase, formId: String): String {
        val columns = arrayOf("json")
        val whereClause = "_id = ?"
        val whereArgs = arrayOf(formId)
        return db.inTransaction {
            // Stays empty when no row matches; only the first row's json is read.
            var form = ""
            val cursor = db.query("forms", columns, whereClause, whereArgs, null, null, null)
            cursor?.let {
                if (cursor.moveToFirst()) {
                    form = cursor.getString(0)
                }
                it.close()
            }
            form
        }
    }

    fun deleteAll(db: SQLiteDatabase): Int {
        return db.inTransaction {
            it.delete("forms", null, null)
        }
    }
}
