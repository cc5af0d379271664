/*
 * Loads feature settings per app id through Lorrovia.start and FeaturebillaStore against a real
 * HTTP server process, started once for the class from stubs/SettingsServer.java. Port 0 lets that
 * process take a free port, and @Before copies the URL it prints into Lorrovia.serverUrl before
 * every test. App a expects darkMode true and app b darkMode false.
 */
package com.lorrovia.sdk.ubform.sdk.featurebilla

import com.lorrovia.sdk.ubform.Lorrovia
import com.lorrovia.sdk.ubform.idleUntil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeaturebillaTest {

    private fun loadSettings(appId: String) = Lorrovia.start(RuntimeEnvironment.getApplication(), appId)
        .get<FeaturebillaStore>().loadSettings().also { idleUntil { it.isCompleted } }

    @Before
    fun pointAtStandIn() {
        Lorrovia.serverUrl = serverUrl
    }

    @Test
    fun eachAppLoadsItsOwnSettings() {
        assertEquals(mapOf("darkMode" to true), loadSettings("a").getCompleted())
        assertEquals(mapOf("darkMode" to false), loadSettings("b").getCompleted())
    }

    @Test
    fun anUnknownAppGetsTheError() {
        // The unknown id has no entry in the data file; the load is expected to finish with an
        // exception, not a value.
        assertNotNull(loadSettings("unknown").getCompletionExceptionOrNull())
    }

    companion object {
        private lateinit var server: Process
        private lateinit var serverUrl: String

        /** Starts the stand-in of stubs/ with its data file on a free port. */
        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            val java = File(System.getProperty("java.home"), "bin/java").path
            // The java launcher runs the source file directly. The relative paths resolve against
            // the working directory, so the tests must run from the project folder.
            server = ProcessBuilder(java, "stubs/SettingsServer.java", "stubs/settings.properties", "0").start()
            // readLine blocks until the server prints its first line, and the text after " on " is
            // its URL.
            serverUrl = server.inputStream.bufferedReader().readLine().substringAfter(" on ")
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() {
            // Kills the server process so it does not outlive the test run.
            server.destroy()
        }
    }
}
