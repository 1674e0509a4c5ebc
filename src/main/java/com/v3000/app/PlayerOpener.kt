/*
 * Like the fixed-type openers, but the caller supplies the media type: stores the file and type in
 * the shared state, then sets openPlayer to true last.
 */
package com.v3000.app

import androidx.compose.runtime.MutableState
import com.v3000.app.downloads.DownloadMediaType
import java.io.File

class PlayerOpener(
    private val selectedFile: MutableState<File>,
    private val mediaType: MutableState<DownloadMediaType>,
    private val openPlayer: MutableState<Boolean>
) : (DownloadMediaType, File) -> Unit {
    override fun invoke(type: DownloadMediaType, file: File) {
        selectedFile.value = file
        mediaType.value = type
        openPlayer.value = true
    }
}
