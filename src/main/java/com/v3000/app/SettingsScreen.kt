/*
 * Shows a settings screen with a back button and one list row that displays the youtube-dl version
 * and checks for updates when tapped. The version sits in a remembered state string. A background
 * thread fills it from YoutubeDL.getInstance(), and writing that state recomposes the row so its
 * supporting text shows the value. Tapping the row starts another background thread that logs the
 * last update's version, then posts a toast back to the main thread.
 */
package com.v3000.app

import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.v3000.app.youtubedl.YoutubeDL

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController) {
    val context = LocalContext.current
    val state = remember { SnackbarHostState() }
    // An empty string means the version is not known yet. It gates the background load below and
    // is also the row's initial supporting text.
    val version = remember { mutableStateOf("") }
    // Load the youtube-dl version off the main thread on first show
    if (version.value.isEmpty()) {
        // Keyed on the state holder itself, which stays the same object, so the same lambda is
        // reused across recompositions.
        val update = remember(version) {
            {
                version.value = YoutubeDL
                    .getInstance()
                    .youtubeDlVersion
            }
        }
        // A new thread starts on every composition in which the version is still empty, until the
        // assignment lands and recomposition sees a non-empty value.
        Thread { update.invoke() }.start()
    }

    Scaffold(
        snackbarHost = { SnackbarHost(state) },
        topBar = {
            TopAppBar(
                title = {}, navigationIcon = {
                    IconButton({ navController.popBackStack() }) {
                        // Popping the back stack returns to whichever destination opened this
                        // screen.
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                }
            )
        }) {
        // Applies the Scaffold's inner padding so the list starts below the top app bar.
        Box(Modifier.padding(it)) {
            LazyColumn {
                item {
                    ListItem(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // getLastUpdate() runs on this worker thread rather than inside
                                // the click handler on the main thread.
                                Thread {
                                    Log.d(
                                        "SettingsScreen",
                                        "SettingsScreen: ${YoutubeDL.getInstance().getLastUpdate().version}"
                                    )
                                    // Toast has to be shown from the main thread, so it is posted
                                    // to the main executor once the log call returns.
                                    ContextCompat.getMainExecutor(context).execute {
                                        Toast.makeText(
                                            context,
                                            "already up to date",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }.start()
                            },
                        headlineContent = { Text(stringResource(R.string.checkForUpdates)) },
                        supportingContent = {
                            Text(
                                text = version.value,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(8.dp),
                            )
                        },
                        trailingContent = {})
                }
            }
        }
    }
}
