/*
 * Drives the home screen through the Compose test rule and the app's activity. A plain start must
 * reach the address field with top websites and no launcher icon. Typing an address, or tapping a
 * top website, must end with a single WebView whose last loaded URL is exactly that address.
 */
package com.v3000.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {
    @Test
    fun startLeavesTheSplashForHomeWithTopWebsites() {
        start()
        untilShows("Search or type an address")
        assertFalse(showsIcon("launcher icon"))
        assertTrue(showsIcon("YouTube") && showsIcon("Reddit"))
    }

    @Test
    fun typedAddressOpensInTheBrowser() {
        start()
        rule.onNode(hasSetTextAction()).performTextInput("https://example.com/clip")
        // The IME action submits the typed text, as the keyboard's Go key would.
        rule.onNode(hasSetTextAction()).performImeAction()
        until { host.activity.navController!!.currentDestination!!.route == "webview?url={url}" }
        untilShows("https://example.com/clip")
        assertEquals("https://example.com/clip", shadowOf(host.webViews().single()).lastLoadedUrl)
    }

    @Test
    fun topWebsiteOpensItsUrl() {
        start()
        rule.onNodeWithContentDescription("Vimeo").performClick()
        // singleOrNull gives null while there is no WebView or more than one, so the wait goes on
        // until exactly one has loaded the Vimeo URL.
        until { host.webViews().singleOrNull()?.let { shadowOf(it).lastLoadedUrl } == "https://vimeo.com" }
        assertTrue(shows("https://vimeo.com"))
    }
}
