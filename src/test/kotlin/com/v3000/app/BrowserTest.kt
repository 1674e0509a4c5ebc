package com.v3000.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BrowserTest : AppTest() {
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
        shadowOf(webView).pushEntryToHistory("https://example.com/first")
        shadowOf(webView).pushEntryToHistory("https://example.com/second")
        menu("Back")
        assertEquals(1, shadowOf(webView).goBackInvocations)
        menu("Forward")
        assertEquals(1, shadowOf(webView).goForwardInvocations)

        menu("Share")
        val chooser = shadowOf(host.activity).nextStartedActivity
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("https://example.com/first", share.getStringExtra(Intent.EXTRA_TEXT))

        menu("Downloads")
        untilShows("Videos")
    }

    @Test
    fun plainHttpIsInsecureAndASearchOffersNoDownload() {
        start()
        openWebViewScreen(host.activity.navController!!, "cats")
        untilShows("https://www.google.com/search?q=cats")
        assertTrue(showsIcon("Secure") && !shows("Download"))
        openWebViewScreen(host.activity.navController!!, "http://example.com/")
        untilShows("http://example.com/")
        assertTrue(showsIcon("Insecure") && shows("Download"))
    }
}
