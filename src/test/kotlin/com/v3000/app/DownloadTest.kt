/*
 * End-to-end download checks against LocalSite. The Download button lists the page's formats and
 * an unreadable address shows an error. A chosen format runs to a file of known size in the video
 * folder, and a cancelled run ends cancelled with no file. DownloadService stays in the foreground
 * until its last download ends. The download property reads the service's only tracked download,
 * so most tests run one at a time.
 */
package com.v3000.app

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadOption
import com.v3000.app.downloads.DownloadService
import com.v3000.app.downloads.DownloadState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DownloadTest : AppTest() {
    /**
     * This is a getter, so the path is looked up each time it is used, after start has run.
     */
    private val moviesDir get() = File(DownloadService.getDownloadDirPath(DownloadMediaType.VIDEO))
    /**
     * Null when no download is tracked, and also when more than one is.
     */
    private val download get() = host.downloadService.downloads.value?.singleOrNull()

    private fun chooseTheVideoFormat(name: String) {
        start(LocalSite.url)
        untilShows("Download")
        rule.onNodeWithText("Download").performClick()
        untilShows("640x360 (360p)")
        rule.onNodeWithContentDescription("Download").performClick()
        untilShows("Enter name")
        // The name field is found by its default text, the title with " (1)" added, and its text
        // is replaced. As clip.mp4 below shows, the chosen name becomes the file name plus the
        // format's extension.
        rule.onNode(hasSetTextAction() and hasText("Local video (1)")).performTextReplacement(name)
        rule.onNodeWithText("Ok").performClick()
    }

    @Test
    fun downloadButtonListsThePageFormats() {
        start(LocalSite.url)
        untilShows("Download")
        rule.onNodeWithText("Download").performClick()
        untilShows("640x360 (360p)")
        assertTrue(shows("Local video (1)"))
    }

    @Test
    fun addressThatYtDlpCannotReadShowsError() {
        start("${LocalSite.url}missing")
        untilShows("Download")
        rule.onNodeWithText("Download").performClick()
        untilShows("Error")
    }

    @Test
    fun chosenFormatDownloadsIntoMoviesAndShowsFinished() {
        chooseTheVideoFormat("clip")
        // Progress above zero must appear while the state is still downloading, so the run reports
        // progress before it ends.
        until { download?.state == DownloadState.downloading && download!!.progress > 0 }
        // Waits for a node whose whole text is exactly "1".
        untilShows("1")
        until { download?.state == DownloadState.finished }
        // The finished file must be exactly 1024 * 1024 = 1,048,576 bytes.
        assertEquals(1024 * 1024L, File(moviesDir, "clip.mp4").length())
        rule.onNodeWithContentDescription("Downloads").performClick()
        untilShows("clip.mp4")
        assertTrue(shows("Finished"))
    }

    @Test
    fun cancelledDownloadEndsCancelled() {
        chooseTheVideoFormat("cancelled")
        rule.onNodeWithContentDescription("Downloads").performClick()
        // Both substrings must match the same node, so the row has to show the downloading state
        // and a per-second speed before cancel is tapped.
        val speedShown = hasText("Downloading | ", substring = true) and hasText("/s", substring = true)
        until { showsIcon("Cancel download") && rule.onAllNodes(speedShown).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Cancel download").performClick()
        untilShows("Cancelled")
        // The sleep and the pump let work that arrives late after the cancel run first. The state
        // and the absent file are checked after that, not only when the label first appears.
        Thread.sleep(3000)
        host.pump()
        assertEquals(DownloadState.cancelled, download!!.state)
        assertFalse(File(moviesDir, "cancelled.mp4").exists())
    }

    @Test
    fun serviceStaysInTheForegroundUntilTheLastDownloadEnds() {
        start()
        // Built by hand so downloads start without the UI. Its direct url points at the local
        // video.
        val video = DownloadOption("360p", "Local video", DownloadMediaType.VIDEO, "360p", "360p", null,
            LocalSite.url, "${LocalSite.url}video.mp4", "mp4", null, 640, 360)
        val downloads = { host.downloadService.downloads.value.orEmpty() }
        DownloadService.download(host.app, video, "first")
        until { downloads().any { it.progress > 0 } }
        // The second download starts only after the first has progress, so the two overlap.
        DownloadService.download(host.app, video, "second")
        until { downloads().any { it.state == DownloadState.finished } }
        host.pump(300)
        // The first has finished while the second still runs, and the service must not have left
        // the foreground.
        assertFalse(shadowOf(host.downloadService).isForegroundStopped)
        assertEquals(DownloadState.downloading, downloads().single { it.title == "second.mp4" }.state)
        // Leaving the foreground is expected only after every download has finished.
        until { shadowOf(host.downloadService).isForegroundStopped }
        assertTrue(downloads().all { it.state == DownloadState.finished })
    }
}
