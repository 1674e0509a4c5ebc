/*
 * A file callback that ignores its argument and does nothing.
 */
package com.v3000.app

import java.io.File

object DiscardFileAction : (File) -> Unit {
    override fun invoke(it: File) {
        // Do nothing
    }
}
