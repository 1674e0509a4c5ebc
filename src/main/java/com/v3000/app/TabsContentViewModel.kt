/*
 * Holds the downloaded audio and video file lists for the tab screens as Compose snapshot lists,
 * so composables that read audioFiles or videoFiles recompose when the lists change. The lists are
 * filled once at construction. They are filled again each time the LiveData passed to
 * setMediaLibraryChange emits, and each refill clears both lists and rebuilds them from the
 * download directories on disk.
 */
package com.v3000.app

import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadService
import java.io.File

class TabsContentViewModel: ViewModel() {

    private val _audioFiles = mutableListOf<File>().toMutableStateList()
    val audioFiles: List<File> get() = _audioFiles

    private val _videoFiles = mutableListOf<File>().toMutableStateList()
    val videoFiles: List<File> get() = _videoFiles

    init {
        updateData()
    }

    private fun updateData() {
        val audioDir = File(DownloadService.getDownloadDirPath(DownloadMediaType.AUDIO))

        val audioDirPathConverter = DownloadService.getVideoConverterDir()

        // listFiles returns null when the directory is missing or unreadable; that becomes an
        // empty list, so the tab shows nothing instead of failing.
        val audioDirFiles = audioDir.listFiles()?.toList() ?: emptyList()

        // Files produced by the video converter are listed together with the audio files
        val audioDirFilesConverter = mutableListOf<File>().apply {
            if (audioDirPathConverter.exists()) addAll(audioDirPathConverter.listFiles()?.toList() ?: emptyList())
        }

        val videoDirFiles = File(DownloadService.getDownloadDirPath(DownloadMediaType.VIDEO)).listFiles()?.toList() ?: emptyList()

        _audioFiles.clear()
        _audioFiles.addAll(audioDirFiles)
        _audioFiles.addAll(audioDirFilesConverter)

        _videoFiles.clear()
        _videoFiles.addAll(videoDirFiles)
    }

    fun setMediaLibraryChange(ld: LiveData<Void>) {
        ld.observeForever {
            updateData()
        }
    }

}
