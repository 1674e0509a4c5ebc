/*
 * Checks helper rules that need no running app: which media type a file extension maps to, which
 * characters filenames lose, which URLs downloading is offered for, and that unzipping refuses an
 * entry whose path leaves its target folder.
 */
package com.v3000.app

import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.youtubedl.YtDLUtils
import com.v3000.app.youtubedl.ZipUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.URL
import java.nio.file.Files
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    @Test
    fun mediaTypesComeFromTheExactLowercaseExtension() {
        assertEquals(DownloadMediaType.VIDEO, Utils.getDownloadMediaType("webm"))
        assertEquals(DownloadMediaType.AUDIO, Utils.getDownloadMediaType("m4a"))
        assertEquals(DownloadMediaType.IMAGE, Utils.getDownloadMediaType("png"))
        assertEquals(DownloadMediaType.DOCUMENT, Utils.getDownloadMediaType("pdf"))
        // Case and a leading dot both matter: "MP4" and ".mp3" fall through to OTHER, so callers
        // must pass the bare lowercase extension.
        assertEquals(DownloadMediaType.OTHER, Utils.getDownloadMediaType("MP4"))
        assertEquals(DownloadMediaType.OTHER, Utils.getDownloadMediaType(".mp3"))
    }

    @Test
    fun fileNamesLoseTheCharactersFoldersForbid() {
        // Each of the nine characters \ / : * ? " < > | becomes one underscore, while the dot
        // before the extension stays.
        assertEquals("a_b_c_d_e_f_g_h_i_.mp4", Utils.sanitizeFilename("a\\b/c:d*e?f\"g<h>i|.mp4"))
        assertEquals("Local video (1)", Utils.sanitizeFilename("Local video (1)"))
    }

    @Test
    fun couldDownloadRefusesYoutubeWithoutAVideoAndGoogle() {
        // A YouTube watch URL with a v parameter is accepted, but the feed page and youtu.be links
        // are refused, as is a Google search.
        assertTrue(YtDLUtils.couldDownload(URL("https://www.youtube.com/watch?v=abc")))
        assertFalse(YtDLUtils.couldDownload(URL("https://www.youtube.com/feed")))
        assertFalse(YtDLUtils.couldDownload(URL("https://youtu.be/abc")))
        assertFalse(YtDLUtils.couldDownload(URL("https://www.google.de/search?q=x")))
        assertTrue(YtDLUtils.couldDownload(URL("https://vimeo.com/1")))
    }

    @Test
    fun unzipRefusesAnEntryOutsideItsTarget() {
        // Two empty entries, the second named with ../ so that it resolves one level above
        // whatever folder it is unzipped into.
        val zip = ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use {
                it.putNextEntry(ZipEntry("inside.txt"))
                it.putNextEntry(ZipEntry("../outside.txt"))
            }
        }.toByteArray()
        val root = Files.createTempDirectory("zip").toFile()
        val target = File(root, "target")
        // Both the stream and the file overloads must throw IllegalAccessException on the escaping
        // entry.
        assertThrows(IllegalAccessException::class.java) { ZipUtils.unzip(zip.inputStream(), target) }
        val file = File(root, "a.zip").apply { writeBytes(zip) }
        assertThrows(IllegalAccessException::class.java) { ZipUtils.unzip(file, File(root, "fromFile")) }
        // inside.txt, which comes before the bad entry, is still on disk after the throw, so
        // earlier entries are kept rather than undone.
        assertTrue(File(target, "inside.txt").exists() && File(root, "fromFile/inside.txt").exists())
        // root/outside.txt is where ../outside.txt from root/target would land, and it must not
        // have been written.
        assertFalse(File(root, "outside.txt").exists())
    }
}
