/*
 * Shows a confirm/cancel alert saying the video converter app is needed. The caller supplies what
 * each button does.
 */
package com.v3000.app.dialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.v3000.app.R

/**
 * Asks to install the video converter app, which converting a video to audio needs.
 */
@Composable
fun InstallVideoConverterDialog(onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // onDismissRequest shares onDismiss, so a tap outside the dialog or the back key acts like
    // Cancel.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { Button(onClick = onConfirm) { Text("Ok") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text(stringResource(R.string.convert_video_to_music)) },
        text = { Text(stringResource(R.string.mp3_converter_required_description)) }
    )
}
