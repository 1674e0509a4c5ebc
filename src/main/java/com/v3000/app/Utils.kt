/*
 * Stateless Android helpers in a companion object: they turn a file into a FileProvider or
 * MediaStore content Uri, classify a file by extension, clean file names, and start share,
 * converter-app and Play Store intents. getUriFromMediaFile uses getDownloadMediaType to pick both
 * the MediaStore id column and the base content Uri, then uses getFilePathToMediaID to find the
 * row by absolute path. The launch helpers start activities on the given context directly, and
 * among them only openVideoConverter catches failures.
 */
package com.v3000.app

import android.content.ComponentName
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Log
import androidx.core.content.FileProvider
import com.v3000.app.downloads.DownloadMediaType
import java.io.File

class Utils {

    companion object {
        private val converterPackageId = "com.goodtoolapps.mp3converter"
        /**
         * FileProvider throws if the file lies outside the paths configured for this authority.
         */
        fun getUriFromFile(context: Context, file: File) : Uri {
            val authority = "com.v3000.app.provider"
            return FileProvider.getUriForFile(context, authority, file)
        }
        /**
         * Matching is exact and case sensitive, so "m4a" gives AUDIO while "M4A" or an empty
         * extension falls through to OTHER.
         */
        fun getDownloadMediaType(ext: String): DownloadMediaType {
            val audioExtensions = listOf("mp3", "wav", "aac", "ogg", "flac", "m4a")
            val videoExtensions = listOf("mp4", "mkv", "avi", "flv", "wmv", "mov", "3gp", "webm", "ts", "m4v")
            val imageExtensions = listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
            val documentExtensions = listOf("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "odt", "ods", "odp", "odg", "odf", "xml", "csv", "html", "epub", "md")

            return when {
                ext in audioExtensions -> DownloadMediaType.AUDIO
                ext in videoExtensions -> DownloadMediaType.VIDEO
                ext in imageExtensions -> DownloadMediaType.IMAGE
                ext in documentExtensions -> DownloadMediaType.DOCUMENT
                else -> DownloadMediaType.OTHER
            }
        }

        /**
         * Each backslash, slash, colon, asterisk, question mark, double quote, angle bracket or
         * pipe becomes one underscore, so "a/b:c.mp3" becomes "a_b_c.mp3" and the length never
         * changes.
         */
        fun sanitizeFilename(filename: String): String {
            val invalidCharsRegex = Regex("[\\\\/:*?\"<>|]")
            return filename.replace(invalidCharsRegex, "_")
        }

        fun shareUrl(context: Context, url: String) {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_TEXT, url)
            context.startActivity(Intent.createChooser(intent, "Share link"))
        }

        /**
         * Deletes through the ContentResolver with the FileProvider Uri, not the File path; the
         * row count that delete returns is ignored.
         */
        fun deleteFile(context: Context, file: File) {
            val fileUri = getUriFromFile(context, file)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                context.contentResolver.delete(fileUri, null, null)
            } else {
                context.contentResolver.delete(fileUri, null, null)
            }
        }

        /**
         * Queries the external Files table for rows whose DATA column equals the absolute path,
         * projecting only the _ID column chosen by type.
         */
        private fun getFilePathToMediaID(context: Context, filePath: String, type: DownloadMediaType): Long {
            val cr = context.contentResolver
            val uri = MediaStore.Files.getContentUri("external")

            val selection: String = MediaStore.Files.FileColumns.DATA + "=?"
            val selectionArgs: Array<String> = arrayOf(filePath)
            val projection: Array<String> = when (type) {
                DownloadMediaType.AUDIO -> arrayOf(MediaStore.Audio.Media._ID)
                DownloadMediaType.VIDEO -> arrayOf(MediaStore.Video.Media._ID)
                DownloadMediaType.IMAGE -> arrayOf(MediaStore.Images.Media._ID)
                else -> arrayOf(MediaStore.Files.FileColumns._ID)
            }

            Log.d("MainActivityLogs", "getFilePathToMediaID: type: $type, selection: $selection, selectionArgs: $selectionArgs, projection: $projection")

            // The id of the last matching row wins; 0 means not found
            var id = 0L
            cr.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
                while (cursor.moveToNext()) {
                    val idIndex = cursor.getColumnIndex(projection[0])
                    id = cursor.getString(idIndex).toLong()
                }
            }
            return id
        }

        /**
         * Returns null when no MediaStore row matches the path, for example for a file not yet
         * scanned. Otherwise it appends the id to the collection Uri for the type, so an .mp4 with
         * id 42 gives the video collection Uri ending in /42.
         */
        fun getUriFromMediaFile(context: Context, file: File) : Uri? {
            val type = getDownloadMediaType(file.extension)
            val filePath = file.absolutePath
            val id = getFilePathToMediaID(context, filePath, type)

            val contentUri: Uri = when (type) {
                DownloadMediaType.AUDIO -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                DownloadMediaType.VIDEO -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                DownloadMediaType.IMAGE -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Files.getContentUri("external")
            }
            if (id == 0L) return null
            return ContentUris.withAppendedId(contentUri, id)
        }

        /**
         * Asks the media scanner to index the file so later MediaStore lookups can find it; the
         * callback is empty, so nothing waits for the scan.
         */
        fun scanMediaStore(context: Context, finalFilepath: File) {
            MediaScannerConnection.scanFile(context, arrayOf(finalFilepath.absolutePath), null) { _, _ -> }
        }

        fun videoConverterInstalled(context: Context) = isAppInstalled(context, converterPackageId)

        /**
         * An installed converter gets ACTION_SEND with the absolute path as EXTRA_STREAM at its
         * video activity. If that start throws, the converter's launch intent is used, and without
         * the converter the store page opens. The outer catch only prints, so no failure reaches
         * the caller.
         */
        fun openVideoConverter(context: Context, file: File) {
            try{
                if (videoConverterInstalled(context)) {
                    try {
                        val cls = ComponentName.createRelative(converterPackageId, ".ui.activities.VideoActivity")
                        val intent = Intent()
                        intent.component = cls
                        intent.action = Intent.ACTION_SEND
                        intent.type = "video/*"
                        intent.putExtra(Intent.EXTRA_STREAM, file.absolutePath)
                        context.startActivity(intent)
                    } catch (e : Exception) {
                        context.startActivity(context.packageManager.getLaunchIntentForPackage(converterPackageId))
                    }
                } else {
                    openVideoConverterPlayStore(context)
                }
            }catch(e: Exception){
                e.printStackTrace()
            }
        }

        fun openVideoConverterPlayStore(context: Context) = openPlayStore(context, converterPackageId)

        /**
         * The details URL carries the package as id and a fixed referrer; setPackage pins the
         * intent to the Play Store app.
         */
        fun openPlayStore(context: Context, packageName: String) {
            val url = Uri.parse("https://play.google.com/store/apps/details")
                .buildUpon()
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("referrer", "v3000")
                .build()
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = url
            intent.setPackage("com.android.vending")
            context.startActivity(intent)
        }

        /**
         * Any exception from getPackageInfo counts as not installed.
         */
        fun isAppInstalled(context: Context, packageName: String): Boolean {
            return try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: Exception) {
                false
            }
        }
    }
}
