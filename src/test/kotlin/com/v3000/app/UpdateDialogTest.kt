/*
 * Starts the app with a remote config whose app_update_config is swapped in before the class runs.
 * With version_lower_than 5 the update dialog shows its version and notes, and its button starts
 * an ACTION_VIEW of the download URL. With 4 no dialog appears. The changed copy goes to a temp
 * file named by the source property, and the saved default is put back after the class.
 */
package com.v3000.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The start with a remote config that asks for an update: active and version_lower_than 5. */
class UpdateDialogTest : AppTest() {
    @Test
    fun updateDialogShowsAndItsOptionOpensItsUrl() {
        start()
        untilShows("A new V3000 is out")
        assertTrue(shows("0.1.0") && shows("Faster downloads and fixes."))
        rule.onNodeWithText("Download the new version").performClick()
        val view = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.com/v3000/download", view.dataString)
    }

    companion object {
        /**
         * Read when the companion is first initialized, which happens before useUpdateConfig sets
         * the property, so it holds the bundled config's path.
         */
        private val default: String? = System.getProperty(FirebaseRemoteConfig.SOURCE_PROPERTY)

        /** Runs the start with the bundled stub config, its app_update_config replaced by config. */
        fun useUpdateConfig(config: String) {
            val document = File(default!!).readText()
                .replace(Regex(""""app_update_config": \{[^}]*\}"""), """"app_update_config": $config""")
            val file = File.createTempFile("remote-config", ".json").apply { writeText(document) }
            System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, file.path)
        }

        @BeforeClass
        @JvmStatic
        fun config() = useUpdateConfig("""{"active": true, "version_lower_than": 5, "dismissible": true}""")

        @AfterClass
        @JvmStatic
        fun restore() {
            // Puts the bundled config back so later test classes in the same run read it again.
            System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, default!!)
        }
    }
}

/** The same, with version_lower_than 4: this version is 4, so no update is asked for. */
class NoUpdateDialogTest : AppTest() {
    @Test
    fun noUpdateDialogForVersionLowerThan4() {
        start()
        untilShows("Search or type an address")
        // A further 1000 ms passes so that a dialog coming after the home screen would have had
        // time to show before its absence is asserted.
        host.pump(1000)
        assertFalse(shows("A new V3000 is out"))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun config() = UpdateDialogTest.useUpdateConfig("""{"active": true, "version_lower_than": 4, "dismissible": true}""")

        @AfterClass
        @JvmStatic
        fun restore() = UpdateDialogTest.restore()
    }
}
