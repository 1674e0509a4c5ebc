/*
 * Runs media downloads in a foreground service, each on its own thread, with a per-download
 * notification and a live list of download records that bound clients observe. A caller starts the
 * service through the companion's download(), and onStartCommand passes the option and output path
 * to download(). download() writes the file to the cache directory, then copies it to the public
 * path and reports progress and state through _downloadsMap. Every change to that map is followed
 * by postDownloads(), which republishes a snapshot to the downloads LiveData and, through it, to
 * downloadStats. A media-store observer drops finished entries whose files have disappeared.
 */
package com.v3000.app.downloads

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import com.v3000.app.R
import com.v3000.app.Utils
import com.v3000.app.youtubedl.YoutubeDL
import com.v3000.app.youtubedl.YoutubeDLRequest
import java.io.File
import java.io.Serializable
import java.util.Collections
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

/**
 * Clients bind through LocalBinder to read the LiveData and call cancelDownload; the download
 * threads and the main thread share _downloadsMap.
 */
class DownloadService : LifecycleService() {
    companion object{
        val DOWNLOAD_OPTION = "download_option"
        val OUTPUT_PATH_KEY = "output_path"

        /**
         * Maps each media type to a public storage directory and appends a fixed subfolder, for
         * example AUDIO gives <Music>/v3000. It only builds the path and does not create the
         * directory.
         */
        fun getDownloadDirPath(type: DownloadMediaType): String{
            val outputDir = when(type){
                DownloadMediaType.AUDIO -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath
                DownloadMediaType.VIDEO -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).absolutePath
                DownloadMediaType.IMAGE -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
                DownloadMediaType.DOCUMENT -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).absolutePath
                DownloadMediaType.OTHER -> Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath
            }

            return outputDir + File.separator + "v3000"
        }

        /**
         * Builds a File for a fixed subfolder of the public Music directory; the directory is not
         * created here.
         */
        fun getVideoConverterDir(): File {
            return File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath + File.separator + "videoToMp3")
        }

        /**
         * The path is chosen from the option's extension. If that extension maps to AUDIO and
         * sanitizeFilename returns "Song" unchanged, ext "mp3" gives <Music>/v3000/Song.mp3. The
         * option and the path travel as intent extras under the companion keys, which
         * onStartCommand reads back.
         */
        fun download(context: Context, downloadOption: DownloadOption, name: String){
            val downloadPath = getDownloadDirPath(Utils.getDownloadMediaType(downloadOption.ext)) + File.separator +
                    Utils.sanitizeFilename(name) + "." + downloadOption.ext
            val intent = Intent(context, DownloadService::class.java)
            intent.putExtra(DOWNLOAD_OPTION, downloadOption)
            intent.putExtra(OUTPUT_PATH_KEY, downloadPath)

            // From API 26 on, a service started with startForegroundService must call
            // startForeground soon after, which onStartCommand does through mStartForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    /**
     * Stays null until the background thread in onCreate assigns it. Until then, cancelDownload
     * cannot stop a running process.
     */
    var youtubeDl: YoutubeDL? = null

    private val FOREGROUND_NOTIFICATION_ID = 10123
    private val TAG = "DownloadServiceLogs"
    private val channelId = "DownloadServiceChannel"
    /**
     * Holds a snapshot list copied from _downloadsMap, set only through postValue.
     */
    val _downloads = MutableLiveData<List<DownloadObj>>()
    val downloads: LiveData<List<DownloadObj>> = _downloads
    /**
     * Carries no data and is posted with null only to tell observers that audio or video media
     * changed.
     */
    val _mediaStoreChange = MutableLiveData<Void>()
    val mediaStoreChange: LiveData<Void> = _mediaStoreChange


    /**
     * Runs on the main looper for any change under the audio or video content URIs it is
     * registered for in onCreate.
     */
    private val _mediaStoreObserver = object: MediaStoreObserver(Handler(Looper.getMainLooper())){
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            Log.d(TAG, "onChange: $uri")
            _mediaStoreChange.postValue(null)
            val toDel = mutableListOf<Int>()
            // Ids are collected under the map's lock and removed after the loop, so the map is
            // never changed while it is being iterated.
            synchronized(_downloadsMap) {
                for ((id, d) in _downloadsMap){
                    if (d.state == DownloadState.finished && !File(d.outputPath).exists()){
                        toDel.add(id)
                    }
                }
            }
            for (id in toDel){
                _downloadsMap.remove(id)
            }
            _downloads.postValue(synchronized(_downloadsMap) { _downloadsMap.values.toList() })
        }
    }

    /**
     * Recomputed on each list that is posted. For example, states [downloading, finished, error,
     * cancelled] give total 4, downloading 1, finished 1 and error 1, so cancelled entries count
     * only in total.
     */
    val downloadStats = _downloads.map {
        DownloadStats(
            total = it.size,
            downloading = it.filter{download -> download.state == DownloadState.downloading}.size,
            finished = it.filter{download -> download.state == DownloadState.finished}.size,
            error = it.filter{download -> download.state == DownloadState.error}.size
        )
    }

    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "onCreate: ")
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, _mediaStoreObserver)
        contentResolver.registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, _mediaStoreObserver)

        // Setting up YoutubeDL off the main thread keeps onCreate from blocking.
        Thread{
            this.youtubeDl = YoutubeDL.getInstance()
            youtubeDl?.init(applicationContext)
        }.start()
    }

    private fun mStartForeground(){



        // Shadows the field of the same name. NotificationChannel exists only from API 26, so
        // older versions pass an empty id, which the builder ignores there.
        val channelId =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createNotificationChannel(channelId, "Download Service")
            } else {
                ""
            }
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
        val notification = notificationBuilder.setOngoing(false)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(100)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setAutoCancel(true)
            .setContentTitle("V3000 downloader")
            .setOnlyAlertOnce(true)

            .also {
                // Asks for the foreground notification to be shown at once instead of after the
                // system's possible delay.
                it.foregroundServiceBehavior = NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE
            }
            .build()

        startForeground(FOREGROUND_NOTIFICATION_ID, notification)
    }


    /**
     * Returns the id it was given, so the caller can use the call as the channel id.
     * IMPORTANCE_HIGH and a private lock-screen view apply to every notification on this channel.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_HIGH
        )
        chan.lightColor = Color.BLUE
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        val service = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(chan)
        return channelId
    }

    /**
     * From API 33 the typed overload is used and a missing extra throws on the !!. On older
     * versions an unchecked cast is used, and a value of the wrong type fails only where it is
     * used.
     */
    private fun <T : Serializable> getSerializable(intent: Intent, key: String, clazz: Class<T>): T{

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            intent.getSerializableExtra(key, clazz)!!
        else
            intent.getSerializableExtra(key) as T

    }

    /**
     * A null intent returns the default result without going to the foreground. Otherwise
     * startForeground is called before the extras are read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null)
            return super.onStartCommand(intent, flags, startId)
        mStartForeground()
        val downloadOption = getSerializable(intent, DOWNLOAD_OPTION, DownloadOption::class.java)

        val outputPath = intent.getStringExtra(OUTPUT_PATH_KEY)

        Log.d(TAG, "onStartCommand: ")

        // With no output path, the service is in the foreground but no download starts.
        if (outputPath != null){
            download(downloadOption, outputPath)
        }


        return super.onStartCommand(intent, flags, startId)
    }

    private val binder = LocalBinder()

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return binder
    }

    /**
     * Lets clients in the same process get the service instance itself.
     */
    inner class LocalBinder : Binder() {
        fun getService(): DownloadService = this@DownloadService
    }
    // Written by the download threads and read on the main thread, so access is synchronized and
    // iteration holds the map's lock.
    val _downloadsMap: MutableMap<Int, DownloadObj> = Collections.synchronizedMap(mutableMapOf())


    /**
     * Records the entry, shows its own notification, and does the work on a new thread. The
     * foreground notification is removed only when no entry is still downloading.
     */
    fun download(downloadOption: DownloadOption, filepath: String) {
        Log.d(TAG, "download: ")
        // The id is both the map key and the process id passed to YoutubeDL, so cancelDownload can
        // find the process. The cache file is named after it too.
        val id = Random(System.currentTimeMillis()).nextInt(0, 1000000)

        // The tool writes into the app's cache directory first, and the copy to the public path
        // runs only after execute returns without an exception.
        val cacheFile = File(cacheDir, "$id")
        Log.d(TAG, "download to: $cacheFile")
        Log.d(TAG, "download: final path: $filepath")

        val outputFile = File(filepath)
        val downloadObj = DownloadObj(
            id = id,
            startedAt = System.currentTimeMillis(),
            finishedAt = null,
            title = outputFile.name,
            mediaType = DownloadMediaType.OTHER,
            outputPath = filepath,
            state = DownloadState.downloading,
            progress = 0,
            etaInSeconds = null,
            error = null,
            lineRaw = null,
            speed = null
        )

        _downloadsMap[id] = downloadObj
        postDownloads()

        // Each download gets its own notification id, separate from FOREGROUND_NOTIFICATION_ID, so
        // finishing one does not touch the foreground notification.
        val notifyId = Random(System.currentTimeMillis()).nextInt(0, 1000000)
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        val builder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle("Downloading")
            .setContentText("Downloading..")
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        notificationManager.notify(notifyId, builder.build())

        Thread {
            try{
                val request = YoutubeDLRequest(downloadOption.url)
                request.addOption("-o", cacheFile.absolutePath);
                request.addOption("-f", downloadOption.formatId)

                // The callback runs for each progress update and refreshes the map entry, the
                // LiveData and the notification's progress bar.
                YoutubeDL.getInstance().execute(request, id.toString()){ progress: Float, eta: Long, line: String?, extra: String?->
                    Log.d(TAG, "download: $line) //, $progress, $eta, $extra")
                    // Clamps the reported value to the range 0 to 100 and truncates it. For
                    // example, -5 gives 0, 42.9 gives 42 and 150.7 gives 100.
                    val progress_i = min(max(0, progress.toInt()), 100)

                    // Each update is copied from the current map entry, so a cancel made meanwhile
                    // keeps its state and only these four fields change.
                    _downloadsMap[id] = (_downloadsMap[id] ?: downloadObj).copy(
                        progress = progress_i,
                        etaInSeconds = eta,
                        lineRaw = line,
                        speed = extra
                    )
                    postDownloads()
                    builder.setProgress(100, progress_i, false)
                    builder.setContentText("Downloading.. $progress_i%")
                    notificationManager.notify(notifyId, builder.build())
                }
                Log.d(TAG, "download: ok, copy to $filepath")
                cacheDir.listFiles()?.forEach {
                    Log.d(TAG, "download: file: ${it.absolutePath}")
                }
                // Overwrites any file already at the output path. The cache copy is deleted only
                // after the copy succeeds.
                cacheFile.copyTo(outputFile, true)
                cacheFile.delete()
                Log.d(TAG, "download: ok, delete cache")

                builder.setContentText("Download complete")
                // Removes the progress bar
                builder.setProgress(0, 0, false)
                notificationManager.notify(notifyId, builder.build())

                // Built from the initial object, so lineRaw and speed go back to null in the
                // finished entry.
                _downloadsMap[id] = downloadObj.copy(
                    state = DownloadState.finished,
                    finishedAt = System.currentTimeMillis(),
                    progress = 100,
                    etaInSeconds = null
                )
                postDownloads()

                Utils.scanMediaStore(this, outputFile)

            }catch (err: Exception){
                Log.e(TAG, "download: error: ", err)
                // A download that is still downloading becomes error, while one already cancelled
                // keeps cancelled. A missing entry also becomes error.
                val state = if (_downloadsMap[id]?.state == DownloadState.downloading) DownloadState.error else _downloadsMap[id]?.state ?: DownloadState.error
                _downloadsMap[id] = downloadObj.copy(
                    state = state,
                    progress = 0,
                    etaInSeconds = null,
                    error = err.message ?: "",
                    speed = null
                )

                // The entry stays in the map with its error message, or an empty one when the
                // exception has none.
                postDownloads()
                // The download's own notification would otherwise keep showing its progress.
                notificationManager.cancel(notifyId)

            }

            // STOP_FOREGROUND_DETACH needs API 24. Once the last running download ends, in success
            // or failure, the service leaves the foreground and its notification is removed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                synchronized(_downloadsMap) { _downloadsMap.values.none { it.state == DownloadState.downloading } }) {
                stopForeground(STOP_FOREGROUND_DETACH)
                notificationManager.cancel(FOREGROUND_NOTIFICATION_ID)
            }

        }.start()
    }

    /**
     * Runs on the main executor and copies the values under the map's lock, so observers get a
     * list that later changes to the map cannot alter.
     */
    internal fun postDownloads(){
        ContextCompat.getMainExecutor(this).execute {
            Log.d(TAG, "postDownloads: ")
            _downloads.postValue(synchronized(_downloadsMap) { _downloadsMap.values.toList() })
        }
    }

    /**
     * Creates a test entry that counts progress from 0 to 100, one step every 100 ms, about 10
     * seconds in all, with no process or file behind it.
     */
    fun simDownload(){
        val id = Random(System.currentTimeMillis()).nextInt(0, 1000000)
        val downloadObj = DownloadObj(
            id = id,
            startedAt = System.currentTimeMillis(),
            finishedAt = null,
            title = "test_$id",
            mediaType = DownloadMediaType.OTHER,
            outputPath = "",
            state = DownloadState.downloading,
            progress = 0,
            etaInSeconds = null,
            error = null,
            lineRaw = null,
            speed = null
        )
        _downloadsMap[id] = downloadObj
        postDownloads()

        Thread{
            // Checks for cancellation before each step and ends the thread without writing a final
            // state.
            for (p in 0..100) {
                Thread.sleep(100)
                if (_downloadsMap[id]?.state == DownloadState.cancelled){
                    Log.d(TAG, "simDownload: cancelled")
                    return@Thread
                }

                _downloadsMap[id] = downloadObj.copy(progress = p)
                postDownloads()
            }
            downloadObj.state = DownloadState.finished
            _downloadsMap[id] = downloadObj.copy(
                state = DownloadState.finished,
                finishedAt = System.currentTimeMillis(),
                progress = 100,
            )

            postDownloads()

        }.start()
    }

    /**
     * Acts only on entries that are still downloading. Cancelled entries stay in the map, and the
     * download thread's error path keeps their cancelled state.
     */
    fun cancelDownload(id: Int){
        Log.d(TAG, "cancelDownload: $id")
        val download = _downloadsMap[id]
        if (download != null && download.state == DownloadState.downloading){

            _downloadsMap[id] = download.copy(state = DownloadState.cancelled)

            // Uses the same id string as execute. If youtubeDl is still null, no process is
            // stopped and only the state changes.
            youtubeDl?.destroyProcessById(id.toString())

            postDownloads()
        }
    }

    /**
     * Clears the field and unregisters the media-store observer that onCreate registered for both
     * URIs.
     */
    override fun onDestroy() {
        super.onDestroy()
        youtubeDl = null
        contentResolver.unregisterContentObserver(_mediaStoreObserver)
        Log.d(TAG, "onDestroy: ")
    }




}
