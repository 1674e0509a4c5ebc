/*
 * Looks up a media URL with YoutubeDL on a background thread and exposes the result as LiveData
 * for a dialog. setURL marks loading on the caller's thread, builds the download options off it
 * and posts them, then hands the error text, loading flag and title back to the main thread.
 */
package com.v3000.app.dialogs

import android.content.Context
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.v3000.app.Utils
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadOption
import com.v3000.app.youtubedl.YoutubeDL
import com.v3000.app.youtubedl.YoutubeDLRequest
import com.v3000.app.youtubedl.mapper.VideoInfo
import java.net.URL
import kotlin.comparisons.compareValues

class YtDLDownloadViewModel: ViewModel() {
    val TAG = "YtDLDownloadVM"
    var url: URL? = null
    val loading = MutableLiveData(false)
    val errorString = MutableLiveData("")
    val title = MutableLiveData("")
    val downloadOptions = MutableLiveData<List<DownloadOption>>(listOf())

    fun setURL(context: Context, url: URL) {
        this.url = url
        // Set with value rather than postValue, so setURL must be called on the main thread.
        loading.value = true
        Thread {
            Log.d(TAG, "setURL: start")
            var error = ""
            var videoInfo: VideoInfo? = null
            try {
                // Initialisation runs on every call and uses the application context, not the
                // caller's.
                YoutubeDL.getInstance().init(context.applicationContext)
                videoInfo = YoutubeDL.getInstance().getInfo(YoutubeDLRequest(url.toString()))

                // Storyboard formats are dropped; height becomes a label such as 720p, and an
                // acodec of none becomes null so the filter below can test for audio.
                val options = videoInfo.formats
                    .filter { !it.format.contains("storyboard") }
                    .map {
                        DownloadOption(
                            it.formatId,
                            videoInfo.title,
                            Utils.getDownloadMediaType(it.ext),
                            "${it.height}p",
                            it.format,
                            it.fileSize,
                            url.toString(),
                            it.url,
                            it.ext,
                            if (it.acodec != "none") it.acodec else null,
                            it.width,
                            it.height
                        )
                    }.filter { format ->
                        // on youtube keep only mp4 with audio and m4a
                        if (url.toString().contains("youtube")) {
                            // For a URL containing youtube, mp4 stays only when it has audio and
                            // any other extension stays only if it is m4a, so webm is dropped.
                            if (format.ext == "mp4") format.audioCodec != null else format.ext == "m4a"
                        } else {
                            true
                        }
                    }.toMutableList()
                // Ordered by extension text, so m4a comes before mp4.
                options.sortWith { o1, o2 -> compareValues(o1.ext, o2.ext) }

                //move the best audio option to the top
                val audioOptions = options.filter { it.mediaType == DownloadMediaType.AUDIO }
                // The largest fileSize wins; a missing size counts as 0.
                val audioOptionBest = audioOptions.maxByOrNull { it.fileSize ?: 0 }
                if (audioOptions.isNotEmpty()) {
                    options.removeAll(audioOptions)
                    // Every audio option is replaced by the single best one at index 0.
                    options.add(0, audioOptionBest ?: audioOptions.last())
                }
                downloadOptions.postValue(options)

                Log.d(TAG, "setURL: ok")
            } catch (e: Exception) {
                Log.e(TAG, "setURL: error: ", e)
                // On failure downloadOptions keeps its previous value; only the error text
                // changes.
                error = e.toString()
            }

            // Runs whether or not the lookup failed, so loading is always cleared; title is empty
            // when no info was obtained.
            ContextCompat.getMainExecutor(context).execute {
                errorString.value = error
                loading.value = false
                title.value = videoInfo?.title ?: ""
            }
        }.start()
    }
}
