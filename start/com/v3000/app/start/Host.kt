package com.v3000.app.start

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.android.providers.media.MediaProvider
import com.v3000.app.MainActivity
import com.v3000.app.downloads.DownloadService
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowEnvironment

/**
 * Plays Android's part for the app under Robolectric, and no more: the manifest's permissions granted
 * as the user would; Android's media provider (stubs/); the app's DownloadService created and handed
 * to whoever binds it, and given every intent that starts it; WebViews that load pages; and the user
 * approving a media delete request.
 */
class Host {
    val app: Application = ApplicationProvider.getApplicationContext()
    val mediaProvider: MediaProvider = Robolectric.setupContentProvider(MediaProvider::class.java, MediaStore.AUTHORITY)
    private val service = Robolectric.buildService(DownloadService::class.java)
    val downloadService: DownloadService = service.create().get()
    private lateinit var launched: ActivityController<MainActivity>
    val activity: MainActivity get() = launched.get()
    private var startId = 0
    private var answeredRequest: ShadowActivity.IntentSenderRequest? = null
    private val loadingWebViews = mutableSetOf<WebView>()

    init {
        // On Android the public Movies, Music, ... folders are in the external storage directory.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath())
        // Each start is a new process on Android, where FileProvider's roots are read anew.
        val fileProviderRoots = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (fileProviderRoots.get(null) as MutableMap<*, *>).clear()
        val packageInfo = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*packageInfo.requestedPermissions!!)
        val intent = Intent(app, DownloadService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, DownloadService::class.java), downloadService.onBind(intent)
        )
    }

    /** Starts the app as the launcher does, or, given a link, as another app's share does. */
    fun launch(link: String? = null): MainActivity {
        val intent = Intent(app, MainActivity::class.java)
        if (link == null) {
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        } else {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, link)
        }
        launched = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity
    }

    /** The user leaves the app and Android ends it. */
    fun close() {
        if (::launched.isInitialized) launched.pause().stop().destroy()
        service.destroy()
    }

    /** Lets millis pass on the main thread, a frame at a time, doing Android's part between frames. */
    fun pump(millis: Long = FRAME) {
        repeat((millis / FRAME).toInt().coerceAtLeast(1)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME))
            // Robolectric records each bindService as a started service too; the app's starts carry extras.
            generateSequence { shadowOf(app).nextStartedService }.filter { it.extras != null }.forEach {
                downloadService.onStartCommand(it, 0, ++startId)
            }
            if (::launched.isInitialized) {
                answerDeleteRequest()
                webViews().filter { loadingWebViews.add(it) }.forEach {
                    shadowOf(it).performSuccessfulPageLoadClientCallbacks()
                }
            }
            Thread.sleep(2)
        }
    }

    /** Pumps until condition holds; past timeoutMillis of real time it throws. */
    fun waitUntil(timeoutMillis: Long = 60_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out after $timeoutMillis ms" }
            pump()
        }
    }

    private fun answerDeleteRequest() {
        val request = shadowOf(activity).lastIntentSenderRequest ?: return
        if (request === answeredRequest) return
        answeredRequest = request
        mediaProvider.approveDeleteRequest()
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, null)
    }

    fun webViews(): List<WebView> = activity.window.decorView.webViews()

    private fun View.webViews(): List<WebView> = when (this) {
        is WebView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).webViews() }
        else -> emptyList()
    }

    companion object {
        const val FRAME = 16L
    }
}
