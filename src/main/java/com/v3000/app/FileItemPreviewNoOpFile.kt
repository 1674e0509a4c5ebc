/*
 * Singleton (File) -> Unit that accepts any file and performs no action.
 */
package com.v3000.app

import java.io.File

internal object FileItemPreviewNoOpFile : Function1<File, Unit> {
    override fun invoke(it: File) {}
}
