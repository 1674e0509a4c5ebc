// Stand-in for Android's media provider (authority "media"), which is part of the host and which
// Robolectric lacks. It answers the id query that Utils.getFilePathToMediaID makes for a file on
// disk, keeps the uris of the request that MediaStore.createDeleteRequest makes until the user's
// answer is played, and deletes a file by its id, telling the media store's observers.
package com.android.providers.media

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

class MediaProvider : ContentProvider() {
    /** A file's id is its place in this list, plus one. */
    private val paths = mutableListOf<String>()
    private var deleteRequest: List<Uri> = emptyList()

    override fun onCreate() = true

    @Synchronized
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns._ID))
        val path = selectionArgs?.singleOrNull()
        if (selection == MediaStore.MediaColumns.DATA + "=?" && path != null && File(path).isFile) {
            if (path !in paths) paths.add(path)
            cursor.addRow(arrayOf(paths.indexOf(path) + 1L))
        }
        return cursor
    }

    @Synchronized
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "create_delete_request") return super.call(method, arg, extras)
        val clip = extras?.getParcelable("clip_data", ClipData::class.java) ?: return null
        deleteRequest = (0 until clip.itemCount).map { clip.getItemAt(it).uri }
        val intent = Intent("android.provider.action.DELETE_REQUEST").apply { clipData = clip }
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable("result", pendingIntent) }
    }

    /** The user approves the last delete request: its files are deleted. */
    fun approveDeleteRequest(): Int {
        val uris = synchronized(this) { deleteRequest.also { deleteRequest = emptyList() } }
        return uris.sumOf { context!!.contentResolver.delete(it, null, null) }
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val path = synchronized(this) { paths.getOrNull(ContentUris.parseId(uri).toInt() - 1) } ?: return 0
        if (!File(path).delete()) return 0
        context!!.contentResolver.notifyChange(uri, null)
        return 1
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
}
