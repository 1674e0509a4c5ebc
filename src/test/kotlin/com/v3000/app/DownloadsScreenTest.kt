/*
 * Tests the downloads screen. It lists and deletes video files, asks for the media read
 * permissions before showing anything, and opens the player on a tap. It merges the audio and
 * converter folders newest first, and sends the user to the store when converting without the
 * converter app. media writes a 16-byte file with a chosen modification time into a media type's
 * download folder. openTab starts the app and switches to a tab.
 */
package com.v3000.app

import android.Manifest
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadService
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class DownloadsScreenTest : AppTest() {
    /**
     * Parent folders are created first because the download folder may not exist yet. The modified
     * time given here is what the ordering test compares.
     */
    private fun media(type: DownloadMediaType, name: String, modified: Long = System.currentTimeMillis()) =
        File(DownloadService.getDownloadDirPath(type), name).apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(16))
            setLastModified(modified)
        }

    private fun openTab(tab: String) {
        start()
        rule.onNodeWithContentDescription("Downloads").performClick()
        // Waits for the tab labels before tapping one, since the screen draws after navigation.
        untilShows(tab)
        rule.onNodeWithText(tab).performClick()
    }

    private fun listAVideo(): File {
        val video = media(DownloadMediaType.VIDEO, "clip.mp4")
        openTab("Videos")
        untilShows("clip.mp4")
        return video
    }

    private fun chooseInTheVideoMenu(item: String) {
        rule.onNodeWithContentDescription("More").performClick()
        rule.onNodeWithText(item).performClick()
    }

    @Test
    fun videosTabListsAFileThatDeleteRemovesAfterConfirming() {
        val video = listAVideo()
        chooseInTheVideoMenu("Delete")
        untilShows("Delete file")
        rule.onNodeWithText("Delete").performClick()
        // Requires both the file to be gone from disk and the empty message, so the list has
        // refreshed after the delete.
        until { !video.exists() && shows("No files to show!") }
        assertEquals("File deleted successfully", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadsAskForTheMediaPermissionsAndShowOnceGranted() {
        start()
        val media = arrayOf(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO)
        // The permissions are denied before opening the screen, so the screen's permission gate
        // must request them.
        shadowOf(host.app).denyPermissions(*media)
        rule.onNodeWithContentDescription("Downloads").performClick()
        until { shadowOf(host.activity).lastRequestedPermission != null }
        val request = shadowOf(host.activity).lastRequestedPermission
        // Both permissions must arrive in one request, in this order.
        assertEquals(media.toList(), request.requestedPermissions.toList())
        // Until they are granted, the screen's content is not shown.
        assertFalse(shows("No active downloads"))
        shadowOf(host.app).grantPermissions(*media)
        // The test grants the permissions itself, then delivers the result by calling
        // onRequestPermissionsResult with two 0 codes, which is PERMISSION_GRANTED.
        host.activity.onRequestPermissionsResult(request.requestCode, media, intArrayOf(0, 0))
        untilShows("No active downloads")
    }

    @Test
    fun tappingAFileOpensThePlayer() {
        listAVideo()
        rule.onNodeWithText("clip.mp4").performClick()
        // Two nodes with the file name mean the player shows the title in addition to the list
        // row.
        until { rule.onAllNodesWithText("clip.mp4").fetchSemanticsNodes().size == 2 }
    }

    @Test
    fun audioTabJoinsTheConverterFolderNewestFirst() {
        // The times are 1_000_000_000_000 ms here and 1_100_000_000_000 ms for the converter file
        // below, so the converter file is the newer one.
        media(DownloadMediaType.AUDIO, "older.m4a", 1_000_000_000_000)
        File(DownloadService.getVideoConverterDir(), "newer.mp3").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(16))
            setLastModified(1_100_000_000_000)
        }
        openTab("Audio")
        until { shows("older.m4a") && shows("newer.mp3") }
        val top = { name: String -> rule.onNodeWithText(name).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top means higher on screen, so the newer converter file must be listed above
        // the older audio file.
        assertTrue(top("newer.mp3") < top("older.m4a"))
    }

    @Test
    fun convertToAudioWithoutTheConverterAsksToInstallIt() {
        listAVideo()
        chooseInTheVideoMenu("Convert to audio")
        untilShows("Convert video to music")
        rule.onNodeWithText("Ok").performClick()
        until { !shows("Convert video to music") }
        // Confirming the dialog starts a VIEW intent aimed at the store package, with the
        // converter's package id in the id query parameter.
        val store = shadowOf(host.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("com.android.vending", store.`package`)
        assertEquals("com.goodtoolapps.mp3converter", store.data!!.getQueryParameter("id"))
        // The converter is still not installed, which is why tapping Convert to audio showed the
        // dialog instead of converting.
        assertFalse(Utils.videoConverterInstalled(host.activity))
    }

    @Test
    fun audioPlayerConvertButtonAsksToInstallTheConverter() {
        media(DownloadMediaType.AUDIO, "song.m4a")
        openTab("Audio")
        untilShows("song.m4a")
        rule.onNodeWithText("song.m4a").performClick()
        // The audio player has its own convert button, and it leads to the same install dialog.
        untilShows("Convert with V3000")
        rule.onNodeWithText("Convert with V3000").performClick()
        untilShows("Convert video to music")
    }
}
