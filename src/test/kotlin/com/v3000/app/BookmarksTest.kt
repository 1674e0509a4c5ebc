/*
 * Checks the bookmarks screen: reaching it from the drawer, keeping favourite toggles when
 * WebsitesLoader is reloaded, and loading a favourite's page in the single WebView when it is
 * tapped. restartWebsitesLoader imitates a new process by emptying the loader's collections and
 * clearing its Boolean flags through reflection, then calling init again.
 */
package com.v3000.app

import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.v3000.app.model.WebsitesLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BookmarksTest : AppTest() {
    private fun openBookmarksFromTheDrawer() {
        start()
        rule.onNodeWithContentDescription("Menu").performClick()
        untilShows("Bookmarks")
        rule.onNodeWithText("Bookmarks").performClick()
        // The full-list button appearing is taken as the sign that the bookmarks screen has drawn.
        untilShows("Show full list")
    }

    /** A new process: WebsitesLoader is loaded again, from the same shared preferences. */
    private fun restartWebsitesLoader() {
        // Only collections and Booleans are reset. Fields of any other type keep their values
        // across this simulated restart.
        for (field in WebsitesLoader::class.java.declaredFields) {
            field.isAccessible = true
            when (val value = field.get(WebsitesLoader)) {
                is MutableCollection<*> -> value.clear()
                is Boolean -> field.setBoolean(WebsitesLoader, false)
            }
        }
        WebsitesLoader.init(host.app)
    }

    @Test
    fun drawerReachesBookmarks() {
        openBookmarksFromTheDrawer()
        assertEquals("bookmarks", host.activity.navController!!.currentDestination!!.route)
    }

    @Test
    fun favouriteToggledInTheFullListIsKeptAcrossARestart() {
        openBookmarksFromTheDrawer()
        // Reloading before the first assertion checks that the default favourites, in this order,
        // come back from a fresh load.
        restartWebsitesLoader()
        assertEquals(listOf("YouTube", "Vimeo", "SoundCloud"), WebsitesLoader.getFavoriteWebsites().map { it.name })
        rule.onNodeWithText("Show full list").performClick()
        untilShows("Dailymotion")
        // Toggle buttons are indexed in full-list order. Index 2 adds a site and index 0 removes
        // the first favourite. The expected result puts the added site between the other two, so
        // the saved order is not append order.
        rule.onAllNodesWithContentDescription("Toggle favorite")[2].performClick()
        rule.onAllNodesWithContentDescription("Toggle favorite")[0].performClick()
        restartWebsitesLoader()
        assertEquals(listOf("Vimeo", "Dailymotion", "SoundCloud"), WebsitesLoader.getFavoriteWebsites().map { it.name })
        assertTrue(WebsitesLoader.isFavorite("dailymotion"))
        assertFalse(WebsitesLoader.isFavorite("youtube"))
    }

    @Test
    fun tappingAFavouriteOpensIt() {
        openBookmarksFromTheDrawer()
        rule.onNodeWithText("SoundCloud").performClick()
        // Passes once exactly one WebView exists and its last loaded url is the tapped site's
        // address.
        until { host.webViews().singleOrNull()?.let { shadowOf(it).lastLoadedUrl } == "https://soundcloud.com" }
    }
}
