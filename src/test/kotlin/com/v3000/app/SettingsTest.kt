package com.v3000.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.v3000.app.screens.Screen
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class SettingsTest : AppTest() {
    @Test
    fun settingsShowTheInstalledYtDlpVersionAndCheckIt() {
        val installed = ProcessBuilder("yt-dlp", "--version").start().inputStream.bufferedReader().readText().trim()
        start()
        host.activity.navController!!.navigate(Screen.Settings.route)
        untilShows(installed)
        rule.onNodeWithText("Check for updates").performClick()
        until { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("already up to date", ShadowToast.getTextOfLatestToast())
    }
}
