/*
 * Maps an Action to a callback where only Action.Delete runs onDelete and every other action is
 * ignored.
 */
package com.v3000.app

import com.v3000.app.components.Action

internal class DownloadItemActionHandler(
    private val onDelete: () -> Unit,
) : Function1<Action, Unit> {
    override fun invoke(action: Action) {
        when (action) {
            Action.Delete -> onDelete()
            else -> Unit
        }
    }
}
