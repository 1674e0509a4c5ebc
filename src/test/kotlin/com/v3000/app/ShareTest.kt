/*
 * A link shared into the app, query string included, must be the URL that the single WebView last
 * loaded, unchanged.
 */
package com.v3000.app

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ShareTest : AppTest() {
    @Test
    fun sharedLinkOpensInTheBrowser() {
        start("https://example.com/shared?a=1&b=2")
        until { host.webViews().singleOrNull() != null }
        assertEquals("https://example.com/shared?a=1&b=2", shadowOf(host.webViews().single()).lastLoadedUrl)
    }
}
