/*
 * Adds helpers for transactions, file writing and visibility.
 */
package com.lorrovia.sdk.ubform.utils.ext

import android.database.sqlite.SQLiteDatabase
import android.view.View
import java.io.File

/** Runs [block] in one transaction, committed only when it returns, and gives back its value. */
inline fun <T> SQLiteDatabase.inTransaction(block: (SQLiteDatabase) -> T): T {
    beginTransaction()
    try {
        // setTransactionSuccessful runs only if block returns; an exception skips it, so
        // endTransaction in finally rolls the work back.
        return block(this).also { setTransactionSuccessful() }
    } finally {
        endTransaction()
    }
}

fun ByteArray.saveToFile(file: File) = file.writeBytes(this)

fun View.setVisible(visible: Boolean) {
    // Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
    visibility = if (visible) View.VISIBLE else View.GONE
}
