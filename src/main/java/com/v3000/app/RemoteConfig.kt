package com.v3000.app

import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await

/**
 * Class for fetching the remote config
 */
class RemoteConfig {
    /** Firebase remote config attribute */
    private val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    /** Response from fetch */
    var fetchRes: Boolean? = null

    /** Initialize remote config settings */
    init {
        // Cached values count as fresh for an hour (3600 s), and a fetch gives up after 10 s.
        val configSettings =
            FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .setFetchTimeoutInSeconds(10)
                .build()
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
    }

    /** Fetch and activate key's values.
     * @return fetch and activate result. */
    fun fetchAndActivate() : Boolean {
        // Blocks the calling thread until the fetch completes. Once fetchRes is set, the stored
        // result is returned and no new fetch is made.
        return fetchRes ?: runBlocking {
            mFirebaseRemoteConfig.fetchAndActivate().await().let { res ->
                Log.d("V3000App", "fetchAndActivate: $res")
                fetchRes = res
                res
            }
        }
    }

    /**
     * Returns String values from the remote config.
     * @param key The key to fetch.
     * @return The string value.
     */
    fun getString(key: ConfigStringKeys): String {
        // Maps each key to its remote config parameter name. As an expression, the when must cover
        // every key.
        val cKey = when (key) {
            ConfigStringKeys.KEY_WEBSITES -> "websites"
            ConfigStringKeys.KEY_UPDATE_OPTIONS -> "app_update_options"
            ConfigStringKeys.KEY_APP_UPDATE_CONFIG -> "app_update_config"
        }
        return mFirebaseRemoteConfig.getString(cKey)
    }

    /**
     * Get AppUpdateConfig update options.
     * @return AppUpdateConfig
     */
    fun getAppUpdateConfig(): AppUpdateConfig {
        val string = getString(ConfigStringKeys.KEY_APP_UPDATE_CONFIG)
        // The value is parsed again with a new Gson on every call.
        return Gson().fromJson(string, AppUpdateConfig::class.java)
    }

    /**
     * Get AppUpdate update options.
     * @return AppUpdate
     */
    fun getAppUpdate(): AppUpdate {
        val string = getString(ConfigStringKeys.KEY_UPDATE_OPTIONS)
        return Gson().fromJson(string, AppUpdate::class.java)
    }

    /**
     * Get last fetch time.
     * @return Last fetch time.
     */
    fun lastFetchTime(): Long {
        // Milliseconds since the epoch of the last successful fetch.
        return mFirebaseRemoteConfig.info.fetchTimeMillis
    }
}
