/*
 * Compose dialogs for choosing and starting a media download. YtDLDownloadDialog wraps its content
 * in a permission request and observes three LiveData values from the view model: loading, error
 * and options. From these it shows a spinner, an error label, or a title plus one DownloadListItem
 * per option, and it reports the picked option, or null, through close. DownloadListItem maps an
 * option's media type to an icon and a label. DownloadDialog is separate: it lets the user edit a
 * name and then hands the option and that name to DownloadService.download.
 */
package com.v3000.app.dialogs

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.v3000.app.R
import com.v3000.app.components.ContentWithPermissions
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadOption
import com.v3000.app.downloads.DownloadService
import com.v3000.app.ui.theme.V3000Theme

@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@SuppressLint("InlinedApi")
@Composable
fun YtDLDownloadDialog(
    model: YtDLDownloadViewModel,
    close: (DownloadOption?) -> Unit
) {
    // observeAsState supplies these initial values until the LiveData emits, so the dialog starts
    // out showing the option list, not the spinner.
    val loading: Boolean by model.loading.observeAsState(false)
    // An empty string means no error, which is what the branch below compares against.
    val errorMsg: String by model.errorString.observeAsState("")
    // The empty default means no option rows are shown until the model publishes a list.
    val downloadOptions by model.downloadOptions.observeAsState(listOf())
    // Android 13+ replaces the storage permissions with granular media permissions
    ContentWithPermissions(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            listOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.POST_NOTIFICATIONS,
            )
        else listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    ) {
        V3000Theme() {
            // Back press and outside taps report null, the same result as the OK button.
            Dialog(onDismissRequest = { close(null) }, properties = DialogProperties(
                dismissOnBackPress = true,
                dismissOnClickOutside = true,
                usePlatformDefaultWidth = false
            )) {
                // Because usePlatformDefaultWidth is off, the width comes from fillMaxWidth less
                // the 16dp padding.
                Box(modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Surface(
                        shape = RoundedCornerShape(16.dp),
                        color = MaterialTheme.colorScheme.surface
                    ) {
                        LazyColumn(modifier = Modifier.padding(20.dp)) {
                            // Loading takes priority over an error, and an error over the options.
                            // For example, loading true with errorMsg "x" shows only the spinner.
                            if (loading)
                                item {
                                    Row(Modifier.padding(10.dp)) {
                                        Text("Loading:  ")
                                        CircularProgressIndicator()
                                    }
                                }
                            else if (errorMsg != "")
                                // Only a fixed label is shown; the text of errorMsg just selects
                                // this branch.
                                item { Text("Error") }
                            else {
                                item {
                                    // The title is read through .value when this item composes,
                                    // not through observeAsState like the other fields.
                                    Text(
                                        text = "${model.title.value}",
                                        modifier = Modifier.padding(16.dp),
                                        style = MaterialTheme.typography.titleMedium
                                    )
                                }
                                // The row count and index lookups both use the same observed list
                                // snapshot.
                                items(count = downloadOptions.size, itemContent = { index ->
                                    downloadOptions[index].also { option ->
                                        DownloadListItem(option = option) {
                                            // Picking a row only closes the dialog with that
                                            // option; no download starts here.
                                            close(option)
                                        }
                                    }
                                })
                            }
                            // The OK button appears in all three states and always closes with
                            // null.
                            item {
                                Button(
                                    onClick = { close(null) },
                                    modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                                    content = { Text("OK") }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@ExperimentalMaterial3Api
@Composable
fun DownloadListItem(
    option: DownloadOption, onDownloadClick: () -> Unit
) {
    // There is no else branch here, so these cases must cover every DownloadMediaType. A new
    // member needs a branch added here.
    val icon = when (option.mediaType) {
        // These three types share one generic file icon.
        DownloadMediaType.IMAGE, DownloadMediaType.DOCUMENT, DownloadMediaType.OTHER -> Icons.Filled.FileCopy
        DownloadMediaType.VIDEO -> Icons.Filled.Videocam
        DownloadMediaType.AUDIO -> Icons.Filled.Audiotrack
    }
    // IMAGE, DOCUMENT and OTHER fall through to else and show the raw format.
    val str = when (option.mediaType) {
        // For example, width 1920 and height 1080 give "1920x1080 (1080p)".
        DownloadMediaType.VIDEO -> "${option.width}x${option.height} (${option.height}p)"
        // A string resource, so this label follows the device language.
        DownloadMediaType.AUDIO -> stringResource(R.string.only_audio)
        else -> "${option.format}"
    }
    // Only the trailing IconButton triggers onDownloadClick; the rest of the row has no click
    // handler.
    ListItem(
        headlineContent = { Text(text = str) },
        leadingContent = { Icon(imageVector = icon, contentDescription = "Content type") },
        trailingContent = { IconButton(onClick = onDownloadClick) { Icon(imageVector = Icons.Outlined.Download, contentDescription = "Download") } }
    )

}

@ExperimentalMaterial3Api
@Composable
fun DownloadDialog(
    opt: DownloadOption,
    close: () -> Unit,
) {
    // remember has no key, so the edited text survives recomposition but is not reset if opt
    // changes while the dialog stays shown.
    val titleInput = remember { mutableStateOf(opt.title) }
    // The context is captured during composition because the click lambda below runs outside it.
    val context = LocalContext.current
    // Confirm starts the download with the edited name before closing, while Cancel and dismiss
    // only close.
    AlertDialog(
        onDismissRequest = { close() },
        confirmButton = {
            Button(
                onClick = {
                    DownloadService.download(context, opt, titleInput.value)
                    close()
                },
                content = { Text("Ok") }
            )
        },
        dismissButton = {
            TextButton(
                onClick = { close() },
                content = { Text("Cancel") }
            )
        },
        title = { Text("Enter name") },
        text = {
            TextField(
                value = titleInput.value,
                onValueChange = { titleInput.value = it }
            )
        }
    )
}
