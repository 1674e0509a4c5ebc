/*
 * Shows a full-width modal dialog announcing an app update: title, version, an optional
 * description, and one tappable row per download option. Tapping a row opens that option's URL in
 * another app through an `ACTION_VIEW` intent. A remote config flag decides whether the user can
 * dismiss the dialog. The caller's `close` callback runs only when the dialog reports a dismiss
 * request.
 */
package com.v3000.app.downloads

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.v3000.app.App
import com.v3000.app.AppUpdate
import com.v3000.app.ui.theme.V3000Theme

/**
 * Reads the update config on each composition. Selecting a download option does not call `close`,
 * so the dialog stays open after the external app launches.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun AppUpdateDialog(appUpdate: AppUpdate, close: Function0<Unit>) {
    val context = LocalContext.current
    // `dismissible` from this config sets both dismissal flags below, so back press and outside
    // taps are either both enabled or both disabled.
    val config = App.instance.remoteConfig.getAppUpdateConfig()
    V3000Theme {
        // `usePlatformDefaultWidth = false` drops the platform's default dialog width, so the Box
        // can fill the screen width minus its 16dp padding. With `dismissible` false, neither
        // gesture triggers `onDismissRequest`.
        val dialogProperties = DialogProperties(dismissOnBackPress = config.dismissible, dismissOnClickOutside = config.dismissible, usePlatformDefaultWidth = false)
        // This is the only place `close` is invoked, so a non-dismissible dialog has no way to
        // close in this code.
        androidx.compose.ui.window.Dialog(onDismissRequest = {close.invoke()}, properties = dialogProperties ) {
            Box(
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The rounded surface carries the background colour, while the outer Box only
                // positions it.
                androidx.compose.material3.Surface(
                    shape = MaterialTheme.shapes.medium,
                    color = MaterialTheme.colorScheme.surface
                ) {
                    Column(
                        modifier = Modifier.padding(20.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = appUpdate.info.title,
                            style = MaterialTheme.typography.titleLarge
                        )
                        // String interpolation renders the version through its `toString`,
                        // whatever its type.
                        Text(
                            text="${appUpdate.info.version}",
                            modifier = Modifier
                                .padding(top=8.dp, bottom=8.dp)
                        )
                        // An empty description is skipped entirely, so no blank line and no extra
                        // 8dp gap appear under the version.
                        if (appUpdate.info.description.isNotEmpty()) {
                            Text(
                                text="${appUpdate.info.description}",
                                modifier =
                                Modifier.padding(bottom=8.dp)
                            )
                        }
                        // Rows appear in list order, each with a 40dp image loaded asynchronously
                        // from `imageUrl` and a trailing arrow. An empty options list leaves only
                        // the text.
                        appUpdate.options.forEach { downloadOption ->
                            ListItem(
                                headlineContent = { Text(downloadOption.name) },
                                modifier = Modifier.clickable {
                                    // The URL is parsed as given, and `ACTION_VIEW` lets the
                                    // system choose the handling app, for example a browser for an
                                    // https link.
                                    val launchBrowserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadOption.url))
                                    context.startActivity(launchBrowserIntent)
                                },
                                leadingContent = {
                                    val context = LocalContext.current
                                    val imageRequest = ImageRequest.Builder(context)
                                        .data(downloadOption.imageUrl)
                                        .crossfade(true)
                                        .build()

                                    AsyncImage(
                                        model = imageRequest,
                                        contentDescription = downloadOption.name,
                                        modifier = Modifier
                                            .padding(8.dp)
                                            .width(40.dp)
                                            .height(40.dp)
                                    )
                                },
                                trailingContent = {
                                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = null)
                                },
                            )
                        }
                    }
                }
            }
        }
    }
}
