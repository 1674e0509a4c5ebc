/*
 * Extracts a zip archive, read from a file or a stream, into a target directory, and rejects any
 * entry whose canonical path leaves that directory. Only the file variant recreates Unix symlinks,
 * and it checks their resolved targets too; the stream variant writes every non-directory entry as
 * a regular file.
 */
package com.v3000.app.youtubedl

import android.system.Os
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.nio.charset.StandardCharsets
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream
import org.apache.commons.compress.archivers.zip.ZipFile
import org.apache.commons.io.IOUtils

object ZipUtils {
    fun unzip(sourceFile: File?, targetDirectory: File) {
        // ZipFile reads the central directory, which holds the Unix mode bits that isUnixSymlink
        // tests.
        ZipFile(sourceFile).use { zip ->
            val entries = zip.entries
            while (entries.hasMoreElements()) {
                val entry = entries.nextElement()
                val target = File(targetDirectory, entry.name)
                // Prevent zip path traversal
                if (!target.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                    // Throwing mid-loop leaves the entries extracted so far on disk.
                    throw IllegalAccessException("Entry is outside of the target dir: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else if (entry.isUnixSymlink) {
                    zip.getInputStream(entry).use {
                        // A symlink entry's content is its target path.
                        val sourcePath = IOUtils.toString(it, StandardCharsets.UTF_8)
                        // Relative targets resolve from the link's own directory, as the OS
                        // resolves them: a link a/b/l pointing to ../x is checked as a/x.
                        val linkTarget = File(sourcePath).let { link ->
                            if (link.isAbsolute) link else File(target.parentFile, sourcePath)
                        }
                        if (!linkTarget.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                            throw IllegalAccessException("Link target is outside of the target dir: ${entry.name}")
                        }
                        // The unresolved path is stored, so relative links stay relative. The
                        // archive may omit the link's directory entry.
                        target.parentFile.mkdirs()
                        // symlink fails with an ErrnoException if the link path already exists.
                        Os.symlink(sourcePath, target.absolutePath)
                    }
                } else {
                    target.parentFile.mkdirs()
                    zip.getInputStream(entry).use {
                        target.outputStream().use { fileOut ->
                            IOUtils.copy(it, fileOut)
                        }
                    }
                }
            }
        }
    }

    fun unzip(inputStream: InputStream?, targetDirectory: File) {
        ZipArchiveInputStream(BufferedInputStream(inputStream)).use { zip ->
            var entry = zip.nextZipEntry
            // Entries are read in stream order, and nextZipEntry returns null at the end.
            while (entry != null) {
                val name = entry.name
                val target = File(targetDirectory, name)
                // Prevent zip path traversal
                if (!target.canonicalPath.startsWith(targetDirectory.canonicalPath + File.separator)) {
                    throw IllegalAccessException("Entry is outside of the target dir: ${entry.name}")
                }
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile.mkdirs()
                    // Reads from zip stop at the current entry's end, so only this entry's bytes
                    // are copied.
                    target.outputStream().use { fos ->
                        IOUtils.copy(zip, fos)
                    }
                }
                entry = zip.nextZipEntry
            }
        }
    }
}
