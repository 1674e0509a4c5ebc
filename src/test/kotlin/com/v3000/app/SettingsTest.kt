/*
 * Compares the settings screen with the yt-dlp on this machine's path: the version it prints must
 * be shown under Settings, and checking for updates must toast "already up to date".
 */
package com.v3000.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    @Test
    fun settingsShowTheInstalledYtDlpVersionAndCheckIt() {
        // trim drops the newline that ends the version output, so the text matches what the screen
        // shows.
        val installed = ProcessBuilder("yt-dlp", "--version").start().inputStream.bufferedReader().readText().trim()
        start("https://example.com/")
        untilShows("https://example.com/")
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText("Settings").performClick()
        untilShows(installed)
        rule.onNodeWithText("Check for updates").performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("already up to date", ShadowToast.getTextOfLatestToast())
    }
}
