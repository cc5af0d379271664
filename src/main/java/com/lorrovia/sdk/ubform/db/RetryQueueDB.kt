/*
 * Keeps one lazily created instance that holds only the application context. getInstance is
 * synchronized, so concurrent first calls share that one instance.
 */
package com.lorrovia.sdk.ubform.db

import android.content.Context

/** One instance per app, made on the first getInstance. */
internal class RetryQueueDB private constructor(private val context: Context) {

    companion object {
        @Volatile
        private var instance: RetryQueueDB? = null

        @Synchronized
        fun getInstance(context: Context): RetryQueueDB =
            instance ?: RetryQueueDB(context.applicationContext).also { instance = it }
    }
}
