/*
 * Points the shared player state at the given file with type VIDEO, then sets openPlayer to true
 * last, after both values are already in place.
 */
package com.v3000.app

import androidx.compose.runtime.MutableState
import com.v3000.app.downloads.DownloadMediaType
import java.io.File

class VideoPlayerOpener(
    private val selectedFile: MutableState<File>,
    private val mediaType: MutableState<DownloadMediaType>,
    private val openPlayer: MutableState<Boolean>
) : (File) -> Unit {
    override fun invoke(file: File) {
        selectedFile.value = file
        mediaType.value = DownloadMediaType.VIDEO
        openPlayer.value = true
    }
}
