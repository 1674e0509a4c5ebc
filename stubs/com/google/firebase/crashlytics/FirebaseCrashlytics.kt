// Stand-in for Firebase Crashlytics, which cannot be had here: it only keeps the collection switch;
// no crash is reported.
package com.google.firebase.crashlytics

class FirebaseCrashlytics private constructor() {
    var crashlyticsCollectionEnabled = false
        private set

    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        crashlyticsCollectionEnabled = enabled
    }

    companion object {
        private val instance = FirebaseCrashlytics()

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = instance
    }
}
