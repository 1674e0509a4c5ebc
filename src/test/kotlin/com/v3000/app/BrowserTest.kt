/*
 * Drives the browser screen. It checks that the address text follows page loads, and that the
 * overflow menu's Reload, Back, Forward, Share and Downloads entries reach the WebView or
 * navigate. It also checks the secure or insecure icon and the Download button for each scheme,
 * and which loads the WebViewClient takes over. WebView effects are read through Robolectric's
 * shadow as invocation counts and recorded urls.
 */
package com.v3000.app

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceRequest
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BrowserTest : AppTest() {
    /**
     * Opens the overflow menu by its "More" description, picks an item by its text, then waits for
     * idle so the action has run before anything is asserted.
     */
    private fun menu(item: String) {
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(item).performClick()
        rule.waitForIdle()
    }

    @Test
    fun addressFollowsThePageAndTheMenuActsOnIt() {
        start("https://example.com/first")
        untilShows("https://example.com/first")
        assertTrue(showsIcon("Secure") && shows("Download"))
        val webView = host.webViews().single()
        host.pump()
        webView.loadUrl("https://example.com/second")
        untilShows("https://example.com/second")

        menu("Reload")
        assertEquals(1, shadowOf(webView).reloadInvocations)
        // History entries are pushed after Reload, so Back and Forward have entries to move
        // through. Each step is checked by its invocation count.
        shadowOf(webView).pushEntryToHistory("https://example.com/first")
        shadowOf(webView).pushEntryToHistory("https://example.com/second")
        menu("Back")
        assertEquals(1, shadowOf(webView).goBackInvocations)
        menu("Forward")
        assertEquals(1, shadowOf(webView).goForwardInvocations)

        menu("Share")
        // Share starts a chooser, and the actual share intent is nested inside it as EXTRA_INTENT.
        val chooser = shadowOf(host.activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://example.com/first", share.getStringExtra(Intent.EXTRA_TEXT))

        menu("Downloads")
        untilShows("Videos")
    }

    @Test
    fun plainHttpIsInsecureAndASearchOffersNoDownload() {
        start()
        // Plain text is not an address, so the screen turns it into a search url. An https search
        // shows the secure icon but no Download button.
        openWebViewScreen(host.activity.navController!!, "cats")
        untilShows("https://www.google.com/search?q=cats")
        assertTrue(showsIcon("Secure") && !shows("Download"))
        openWebViewScreen(host.activity.navController!!, "http://example.com/")
        untilShows("http://example.com/")
        // An http page gets the insecure icon and still offers Download.
        assertTrue(showsIcon("Insecure") && shows("Download"))
        openWebViewScreen(host.activity.navController!!, "about:blank")
        untilShows("about:blank")
        // about:blank offers no Download button.
        assertFalse(shows("Download"))
    }

    @Test
    fun onlyMainFrameWebAddressesAreReloaded() {
        start("https://example.com/")
        untilShows("https://example.com/")
        val webView = host.webViews().single()
        val client = shadowOf(webView).webViewClient
        fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = mutableMapOf<String, String>()
        }
        // A request outside the main frame returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, request("https://example.org/frame", false)))
        // A main-frame mailto url is claimed (true) but not loaded, so the last loaded url stays
        // the first page.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("mailto:a@example.com", true)))
        assertEquals("https://example.com/", shadowOf(webView).lastLoadedUrl)
        // A main-frame web address is claimed and then loaded through the WebView, which makes it
        // the last loaded url.
        assertTrue(client.shouldOverrideUrlLoading(webView, request("https://example.com/next", true)))
        assertEquals("https://example.com/next", shadowOf(webView).lastLoadedUrl)
    }
}
