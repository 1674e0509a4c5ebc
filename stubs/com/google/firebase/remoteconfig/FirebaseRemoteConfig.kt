// Stand-in for Firebase Remote Config, whose server cannot be reached from here: it fetches the
// parameter values from the JSON document (a file path or a URL) that the system property
// "v3000.remoteConfig" names. A value that is a JSON object or array is given as its JSON text.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonParser
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.concurrent.Executors

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var values: Map<String, String> = emptyMap()
    val info = FirebaseRemoteConfigInfo()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /** Fails when the document cannot be read or is not a JSON object. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.call(executor) {
        val place = System.getProperty(SOURCE_PROPERTY) ?: throw IOException("$SOURCE_PROPERTY is not set")
        val uri = if (place.contains("://")) URI(place) else File(place).toURI()
        val connection = uri.toURL().openConnection()
        connection.connectTimeout = (settings.fetchTimeoutInSeconds * 1000).toInt()
        connection.readTimeout = connection.connectTimeout
        val document = connection.getInputStream().bufferedReader().use { JsonParser.parseReader(it).asJsonObject }
        values = document.entrySet().associate { (key, value) ->
            key to if (value.isJsonPrimitive) value.asString else value.toString()
        }
        info.fetchTimeMillis = System.currentTimeMillis()
        true
    }

    /** "" for a key with no value, as Firebase gives. */
    fun getString(key: String): String = values[key] ?: ""

    companion object {
        const val SOURCE_PROPERTY = "v3000.remoteConfig"
        private val executor = Executors.newSingleThreadExecutor()
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigInfo {
    /** -1 until a fetch succeeds. */
    var fetchTimeMillis = -1L
        internal set
}

class FirebaseRemoteConfigSettings private constructor(val fetchTimeoutInSeconds: Long) {
    class Builder {
        private var fetchTimeoutInSeconds = 60L

        /** Every fetch reads the document again, so no interval applies. */
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = this

        fun setFetchTimeoutInSeconds(seconds: Long) = apply { fetchTimeoutInSeconds = seconds }

        fun build() = FirebaseRemoteConfigSettings(fetchTimeoutInSeconds)
    }
}
