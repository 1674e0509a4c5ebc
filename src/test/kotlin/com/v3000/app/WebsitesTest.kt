/*
 * Feeds a remote config whose only parameter, websites, holds a small list. getWebsitesData must
 * then return that list and its favorites instead of the bundled ones.
 */
package com.v3000.app

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.v3000.app.model.getWebsitesData
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebsitesTest {
    @Test
    fun websitesValueOfTheRemoteConfigReplacesTheBundledList() {
        val app = ApplicationProvider.getApplicationContext<App>()
        val default = System.getProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)
        val websites = """{"all": [{"id": "local", "name": "Local", "url": "http://localhost/", "icon": ""}],""" +
            """ "default_favorite_ids": ["local"], "top_websites_ids": []}"""
        // Gson turns the String into a quoted, escaped JSON string; the stub's getString gives a
        // primitive back as its plain text, so the app reads exactly the websites text.
        val file = File.createTempFile("remote-config", ".json").apply { writeText("""{"websites": ${com.google.gson.Gson().toJson(websites)}}""") }
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.path)
        // The property is restored in finally, so a throw here does not leave later tests reading
        // this temp file.
        try {
            app.remoteConfig = RemoteConfig().apply { fetchAndActivate() }
        } finally {
            System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, default)
        }
        val data = app.getWebsitesData()
        assertEquals(listOf("Local"), data.allWebsites.map { it.name })
        // Favorites come back as a set of ids, not as names.
        assertEquals(setOf("local"), data.defaultFavoritesIds)
    }
}
