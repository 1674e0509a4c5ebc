/*
 * Routes a file item's Action: Delete sets a shared Compose state flag to true, ConvertToAudio
 * passes the captured file to its callback, and other actions are ignored.
 */
package com.v3000.app

import androidx.compose.runtime.MutableState
import com.v3000.app.components.Action
import java.io.File

internal class FileItemActionHandler(
    private val openDeleteDialog: MutableState<Boolean>,
    private val convertToAudioClicked: (File) -> Unit,
    private val file: File,
) : Function1<Action, Unit> {
    override fun invoke(action: Action) {
        when (action) {
            // Only sets the flag and deletes nothing here; Compose readers of openDeleteDialog
            // recompose when its value changes.
            Action.Delete -> openDeleteDialog.value = true
            Action.ConvertToAudio -> convertToAudioClicked(file)
            else -> Unit
        }
    }
}
