/*
 * A no-op file callback; the file it receives is ignored.
 */
package com.v3000.app

import java.io.File

object DiscardFileSelection : (File) -> Unit {
    override fun invoke(it: File) {
        // Do nothing
    }
}
