/*
 * Confirm action that hands the captured file to onDeleteClicked and then runs close.
 */
package com.v3000.app

import java.io.File

internal class DeleteDialogConfirmAction(
    private val onDeleteClicked: (File) -> Unit,
    private val file: File,
    private val close: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        // Runs before close, so if onDeleteClicked throws, close is skipped.
        onDeleteClicked(file)
        close()
    }
}
