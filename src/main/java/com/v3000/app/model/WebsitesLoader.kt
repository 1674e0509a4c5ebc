/*
 * Keeps the catalog, top websites and favorites in shared Compose state lists that init fills once
 * and only toggleFavorite changes afterwards. init must run before the getters, isFavorite or
 * toggleFavorite see any data. It loads the catalog through getWebsitesData and seeds favorites
 * from SharedPreferences, using the catalog defaults when nothing is stored. toggleFavorite keeps
 * favoriteIdSet and favoriteWebsitesList in step and writes the set back to preferences.
 */
package com.v3000.app.model

import android.content.Context
import android.util.Log

import androidx.compose.runtime.mutableStateListOf

object WebsitesLoader {

    private const val TAG = "WebsitesLoader"

    private const val SHARED_PREFS_KEY = "bookmarks"
    private const val FAVORITE_IDS_KEY = "favorite_ids"

    /**
     * The getters return these snapshot lists themselves, so Compose readers recompose when they
     * change.
     */
    private val allWebsitesList = mutableStateListOf<Website>()
    private val topWebsitesList = mutableStateListOf<Website>()
    private val favoriteWebsitesList = mutableStateListOf<Website>()
    private val favoriteIdSet: MutableSet<String> = mutableSetOf()

    fun getAllWebsites(): List<Website> {
        return allWebsitesList
    }

    fun getTopWebsites(): List<Website> {
        return topWebsitesList
    }

    fun getFavoriteWebsites(): List<Website> {
        return favoriteWebsitesList
    }

    fun getFavoriteIds(): Set<String> {
        return favoriteIdSet
    }

    /**
     * Set before loading, so a second init returns at once instead of appending the catalog again.
     */
    private var initialized = false
    fun init(context: Context) {
        if (initialized) {
            return
        }
        initialized = true

        // 1. Load websites data from Remote Config or res/raw/websites
        val websitesData = context.getWebsitesData()

        // 2. Update allWebsites and topWebsites
        allWebsitesList.addAll(websitesData.allWebsites)
        val topWebsites = context.getTopWebsites(
            allWebsites = websitesData.allWebsites,
            topWebsitesIds = websitesData.topWebsitesIds
        )
        topWebsitesList.addAll(topWebsites)

        val sharedPrefs = context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)
        // A stored set is used even when it is empty. The defaults apply only while the key has
        // never been written.
        val favoriteIds =
            sharedPrefs.getStringSet(FAVORITE_IDS_KEY, websitesData.defaultFavoritesIds)
                ?: mutableSetOf()

        // 3. Update favoriteWebsites
        val favoriteIdsList = favoriteIds.toList()
        // The favorites list follows catalog order, not stored order. Stored IDs absent from the
        // catalog stay in favoriteIdSet but get no list entry.
        val favoriteWebsites = allWebsitesList.filter { it.id in favoriteIdsList }
        favoriteWebsitesList.addAll(favoriteWebsites)
        favoriteIdSet.addAll(favoriteIds)
        Log.d("V3000App", "w: init: done")
    }

    fun toggleFavorite(context: Context, websiteId: String) {
        val shouldAdd = !favoriteIdSet.contains(websiteId)

        if (shouldAdd) {
            // Add to favorites
            favoriteIdSet.add(websiteId)
            // Find the website and add its data to the favorites list
            val website = allWebsitesList.first { it.id == websiteId }
            favoriteWebsitesList.add(website)
        } else {
            // Remove from favorites
            favoriteIdSet.remove(websiteId)
            // Remove from the list
            val index = favoriteWebsitesList.indexOfFirst { it.id == websiteId }
            // If the ID was in favoriteIdSet but had no list entry, index is -1 and removeAt
            // throws.
            favoriteWebsitesList.removeAt(index)
        }
        // The whole current set is written each time, replacing the stored one; apply writes
        // asynchronously.
        context.getSharedPreferences(SHARED_PREFS_KEY, Context.MODE_PRIVATE)
            .edit()
            .putStringSet(FAVORITE_IDS_KEY, favoriteIdSet)
            .apply()
    }

    fun isFavorite(websiteId: String): Boolean {
        return favoriteIdSet.contains(websiteId)
    }
}
