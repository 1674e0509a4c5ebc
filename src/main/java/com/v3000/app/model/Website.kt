/*
 * Builds the website catalog from a JSON string, taken from Remote Config or else from the bundled
 * raw resource, and turns ID lists into Website objects. getWebsitesData parses the arrays "all",
 * "default_favorite_ids" and "top_websites_ids" into a WebsitesData, and getTopWebsites then maps
 * the top IDs back onto that catalog.
 */
package com.v3000.app.model

import android.content.Context

import com.v3000.app.App
import com.v3000.app.ConfigStringKeys
import com.v3000.app.R

import java.io.BufferedReader
import java.io.InputStreamReader

import org.json.JSONObject

data class Website(
    val id: String,
    val name: String,
    val url: String,
    val icon: String,
)

internal fun Context.getWebsitesData(): WebsitesData {
    // Remote Config takes precedence; the bundled raw resource is the fallback
    val jsonString = App.instance.remoteConfig.getString(ConfigStringKeys.KEY_WEBSITES).ifEmpty {
        BufferedReader(InputStreamReader(resources.openRawResource(R.raw.websites))).use { it.readText() }
    }

    val websitesList = mutableListOf<Website>()
    /**
     * Missing keys or malformed JSON make these org.json get calls throw JSONException, so no
     * field in the JSON is optional.
     */
    val jsonObject = JSONObject(jsonString)

    // Read all websites
    val jsonArray = jsonObject.getJSONArray("all")
    for (i in 0 until jsonArray.length()) {
        val item = jsonArray.getJSONObject(i)
        val website = Website(
            id = item.getString("id"),
            name = item.getString("name"),
            url = item.getString("url"),
            icon = item.getString("icon"),
        )
        websitesList.add(website)
    }

    // Read default favorite IDs
    val defaultFavoritesArray = jsonObject.getJSONArray("default_favorite_ids")
    /**
     * mutableSetOf keeps insertion order and drops duplicate IDs, so ["a","b","a"] becomes {a, b}.
     */
    val defaultFavoritesIds = mutableSetOf<String>()
    for (i in 0 until defaultFavoritesArray.length()) {
        defaultFavoritesIds.add(defaultFavoritesArray.getString(i))
    }

    // Read top websites IDs
    val topWebsitesArray = jsonObject.getJSONArray("top_websites_ids")
    val topWebsitesIds = mutableSetOf<String>()
    for (i in 0 until topWebsitesArray.length()) {
        topWebsitesIds.add(topWebsitesArray.getString(i))
    }

    return WebsitesData(
        allWebsites = websitesList,
        defaultFavoritesIds = defaultFavoritesIds,
        topWebsitesIds = topWebsitesIds,
    )
}

internal fun Context.getTopWebsites(
    allWebsites: List<Website>,
    topWebsitesIds: Set<String>,
): List<Website> {
    val topWebsites = mutableListOf<Website>()
    // The result follows the order of topWebsitesIds and silently skips IDs missing from the
    // catalog. For example, IDs [b, x, a] with catalog [a, b] give [b, a].
    for (id in topWebsitesIds) {
        val website = allWebsites.find { it.id == id }
        if (website != null) {
            topWebsites.add(website)
        }
    }
    return topWebsites
}
