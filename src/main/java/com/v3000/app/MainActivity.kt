/*
 * Hosts the app's Compose screen and its media deletion flow. onCreate registers a consent
 * launcher, builds an ActivityUtils whose deleteFile resolves a Uri and passes it to
 * deleteMediaFromExternalStorage, starts YoutubeDL, then composes a splash, the navigation graph
 * and an optional update dialog driven by App.instance LiveData. Deletion runs on the IO
 * dispatcher, and when user consent is needed it launches an IntentSender whose result callback
 * reports the outcome in a toast. Shared text links reach checkShareIntent from the launch intent
 * after a delay and from onNewIntent.
 */
package com.v3000.app

import android.app.Activity
import android.app.RecoverableSecurityException
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.v3000.app.downloads.AppUpdateDialog
import com.v3000.app.ui.theme.V3000Theme
import com.v3000.app.youtubedl.YoutubeDL
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@ExperimentalMaterialApi
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@ExperimentalUnitApi
class MainActivity : ComponentActivity() {
    val TAG = "MainActivityLogs"
    /**
     * Assigned only inside the setContent composition, so it stays null until the first
     * composition runs; checkShareIntent returns early while it is null.
     */
    var navController: NavHostController? = null
    /**
     * Read by the consent callback on API 29 to retry the deletion after the user approves; when
     * null, no retry happens.
     */
    var deletedMediaUri: Uri? = null
    /**
     * Must be registered in onCreate, because activity result launchers have to be registered
     * before the activity reaches STARTED.
     */
    private lateinit var intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        intentSenderLauncher =
            this.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Only API 29 retries the delete after approval; on API 30 and above the
                    // system delete request removes the item itself, so the toast is the only
                    // follow-up.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                        lifecycleScope.launch {
                            deletedMediaUri?.let { deleteMediaFromExternalStorage(it) }
                        }
                    Toast.makeText(this, "File deleted successfully", Toast.LENGTH_SHORT).show()
                } else
                    Toast.makeText(this, "File couldn't be deleted", Toast.LENGTH_SHORT).show()
            }


        // Handed to SetupNavGraph so screens can request deletion; a file for which no Uri is
        // found is logged and otherwise ignored, with no toast.
        val activityUtils = object : ActivityUtils() {
            override fun deleteFile(file: File) {
                Log.d(TAG, "deleteFile: ${file.absolutePath}")
                Utils.getUriFromMediaFile(this@MainActivity, file).let {
                    Log.d(TAG, "deleteFile uri: $it")
                    if (it != null)
                        lifecycleScope.launch {
                            deleteMediaFromExternalStorage(it)
                        }
                }
            }
        }

        // A failed YoutubeDL init is only logged, and onCreate goes on to build the UI.
        try {
            YoutubeDL.getInstance().init(this)
            Log.d(TAG, "onCreate: yt init ok")
        } catch (e: Exception) {
            Log.e(TAG, "failed to initialize youtubedl-android", e)
        }

        // The !! throws if the launcher icon cannot be loaded; the bitmap is made once here
        // instead of on every recomposition.
        val iconDrawable = ResourcesCompat.getDrawable(
            this@MainActivity.resources,
            R.mipmap.ic_launcher,
            null
        )!!
        val icon = iconDrawable.toBitmap()
        setContent {
            navController = rememberNavController()
            // Both states read false until the App LiveData emits; initialized switches between
            // the splash and the visible graph.
            val initialized = App.instance.initialized.observeAsState(false)
            val forceUpdate by App.instance.forceUpdate.observeAsState(false)
            // Remembered, so a dismissed dialog stays hidden across recompositions, but the flag
            // starts false again if the activity is recreated.
            val updateDismissed = remember { mutableStateOf(false) }
            // The nav graph is composed from the start but drawn fully transparent (alpha 0) until
            // initialized becomes true.
            val alphaChange = if (initialized.value) 1f else 0f
            V3000Theme {

                Surface(
                    color = MaterialTheme.colorScheme.surface
                ) {

                    // A splash with the launcher icon and a spinner, shown only while
                    // initialization is pending.
                    if (!initialized.value) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .fillMaxHeight(), contentAlignment = Alignment.TopStart
                        ) {
                            Column(
                                modifier = Modifier.align(Alignment.Center),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Image(
                                    bitmap = icon.asImageBitmap(),
                                    "launcher icon",
                                    Modifier
                                        .size(100.dp)
                                )
                                Box(modifier = Modifier.height(20.dp))
                                CircularProgressIndicator()

                            }

                        }
                    }
                    SetupNavGraph(
                        modifier = Modifier.alpha(alphaChange),
                        navigationController = navController!!,
                        activityUtils
                    )

                    // Show update dialog if needed
                    if (forceUpdate && !updateDismissed.value) {
                        // Parsed from the remote config JSON each time this branch recomposes;
                        // close only hides the dialog for this activity instance.
                        val appUpdate = App.instance.remoteConfig.getAppUpdate()
                        AppUpdateDialog(
                            appUpdate = appUpdate,
                            close = { updateDismissed.value = true }
                        )
                    }

                }
            }
        }
        // Delayed by 2000 ms so that the first composition has usually assigned navController; if
        // it still has not, the launch intent's link is dropped.
        Handler(Looper.getMainLooper()).postDelayed({
            checkShareIntent(intent)
        }, 2000)
    }

    /**
     * Below API 29 the Uri is deleted directly through the ContentResolver. On 29 and above, a
     * SecurityException is thrown on purpose to reach the consent path: API 30+ builds a
     * MediaStore delete request, while API 29 uses the action intent of a
     * RecoverableSecurityException. The as? cast yields null for any other exception type, and
     * below 29 no sender is built, so in those cases nothing is launched and no message is shown.
     */
    suspend fun deleteMediaFromExternalStorage(
        mediaUri: Uri
    ) {
        withContext(context = Dispatchers.IO) {
            try {
                Log.d(TAG, "deleteMediaFromExternalStorage: $mediaUri")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    throw SecurityException("Not supported on Android 10")
                } else
                    contentResolver.delete(mediaUri, null, null)
                Log.d(TAG, "deleteMediaFromExternalStorage: deleted")
            } catch (securityException: SecurityException) {
                try {
                    // For media files
                    val intentSender: IntentSender? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            MediaStore.createDeleteRequest(this@MainActivity.contentResolver, listOf(mediaUri)).intentSender
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            val recoverableSecurityException =
                                securityException as?
                                        RecoverableSecurityException
                            recoverableSecurityException?.userAction?.actionIntent?.intentSender
                        } else {
                            null
                        }
                    intentSender?.let { sender ->
                        intentSenderLauncher.launch(
                            IntentSenderRequest.Builder(sender).build()
                        )
                    }
                } catch (e: Exception) {
                    // Toasts must be shown on the main thread, and this catch runs on the IO
                    // dispatcher.
                    ContextCompat.getMainExecutor(this@MainActivity).execute {
                        Toast.makeText(this@MainActivity, "File couldn't be deleted", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }


    }

    /**
     * A share that arrives while the activity already exists is handled at once, without the
     * startup delay.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        checkShareIntent(intent)
    }

    /**
     * Only an ACTION_SEND intent with a non-null EXTRA_TEXT opens a screen; the text goes to
     * openWebViewScreen as it is, with no check that it is a URL.
     */
    private fun checkShareIntent(intent: Intent?) {
        if (navController == null) {
            Log.d(TAG, "checkShareIntent: navController is null")
            return
        }
        Log.d(TAG, "onNewIntent: $intent")
        if (intent?.action == Intent.ACTION_SEND) {
            val link = intent?.getStringExtra(Intent.EXTRA_TEXT)
            Log.d(TAG, "onNewIntent: $link")
            if (link != null)
                openWebViewScreen(navController!!, link)
            else
                Log.d(TAG, "onNewIntent: link is null or navController is null")

        }
    }


}

@ExperimentalMaterial3Api
@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    V3000Theme {
        MainView()
    }
}
