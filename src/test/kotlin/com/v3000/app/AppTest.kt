/*
 * Base for Robolectric UI tests. start creates a Host, launches MainActivity (optionally with a
 * link) and blocks until the app reports it is initialized. The helpers then poll the Compose tree
 * through the one rule. close runs after each test and shuts the host only if start ran.
 */
package com.v3000.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import com.v3000.app.start.Host
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Launches the app as the start does (Host) and waits on it through the Compose test rule.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule
    val rule = createEmptyComposeRule()
    lateinit var host: Host

    fun start(link: String? = null): MainActivity {
        host = Host()
        val activity = host.launch(link)
        // Tests continue only once App.instance.initialized is true, so their first queries see a
        // ready app.
        until { App.instance.initialized.value == true }
        return activity
    }

    @After
    fun close() {
        // This guards tests that fail before start, when host was never assigned.
        if (::host.isInitialized) host.close()
    }

    /**
     * Each poll first waits for Compose to go idle, so the condition sees settled UI. The default
     * limit is 60 seconds.
     */
    fun until(timeoutMillis: Long = 60_000, condition: () -> Boolean) =
        host.waitUntil(timeoutMillis) {
            rule.waitForIdle()
            condition()
        }

    /**
     * Returns a boolean instead of asserting, so it can be polled and combined with other checks.
     */
    fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    fun showsIcon(description: String) =
        rule.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    fun untilShows(text: String) = until { shows(text) }
}
