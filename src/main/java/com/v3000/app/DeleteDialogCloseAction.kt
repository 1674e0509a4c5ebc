/*
 * Zero-argument action that forwards each call to the close lambda supplied at construction.
 */
package com.v3000.app

internal class DeleteDialogCloseAction(
    private val close: () -> Unit,
) : Function0<Unit> {
    override fun invoke() {
        close()
    }
}
