/*
 * Runs the app's YoutubeDL wrapper against LocalSite, a server on this machine. Info for the page
 * must list its one format. A download must report progress up to 100 with a speed, and write the
 * whole file. Destroying the process by its id during a download must make execute throw
 * IOException and leave no output. An unknown path must make getInfo throw.
 */
package com.v3000.app

import androidx.test.core.app.ApplicationProvider
import com.v3000.app.youtubedl.YoutubeDL
import com.v3000.app.youtubedl.YoutubeDLRequest
import java.io.File
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class YoutubeDLTest {
    private val context = ApplicationProvider.getApplicationContext<App>()
    private val youtubeDL = YoutubeDL.getInstance().apply { init(context) }

    @Test
    fun getInfoListsThePageVideoFormat() {
        val info = youtubeDL.getInfo(YoutubeDLRequest(LocalSite.url))
        val format = info.formats.single()
        assertEquals("${LocalSite.url}video.mp4", format.url)
        // Width and height are compared as text so that all four values fit in one list.
        assertEquals(listOf("360p", "mp4", "640", "360"), listOf(format.formatId, format.ext, "${format.width}", "${format.height}"))
    }

    @Test
    fun executeDownloadsWithProgressToTheEnd() {
        val out = File(context.cacheDir, "video")
        val progress = mutableListOf<Float>()
        val speeds = mutableListOf<String?>()
        // "whole" is the id the process runs under; the callback's first argument is progress and
        // its last is the speed text.
        youtubeDL.execute(YoutubeDLRequest("${LocalSite.url}video.mp4").addOption("-o", out.path), "whole") { p, _, _, speed ->
            progress.add(p)
            speeds.add(speed)
        }
        assertEquals(100f, progress.last())
        assertTrue(progress.any { it in 1f..99f } && speeds.last()!!.endsWith("/s"))
        // 1024 * 1024L = 1048576 bytes, the full file, so the final 100 is checked against a
        // complete download.
        assertEquals(1024 * 1024L, out.length())
    }

    @Test
    fun destroyedProcessMakesExecuteThrow() {
        val out = File(context.cacheDir, "destroyed")
        var lines = 0
        val error = runCatching {
            youtubeDL.execute(YoutubeDLRequest("${LocalSite.url}video.mp4").addOption("-o", out.path), "destroyed") { _, _, _, _ ->
                if (++lines == 1) assertTrue(youtubeDL.destroyProcessById("destroyed"))
            }
        }.exceptionOrNull()
        assertTrue(error is IOException)
        assertEquals(1, lines)
        assertFalse(out.exists())
    }

    @Test(expected = IOException::class)
    fun unknownAddressMakesGetInfoThrow() {
        youtubeDL.getInfo(YoutubeDLRequest("${LocalSite.url}missing"))
    }
}
