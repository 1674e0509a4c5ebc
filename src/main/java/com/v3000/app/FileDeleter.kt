/*
 * A file callback that passes its argument unchanged to activityUtils.deleteFile.
 */
package com.v3000.app

import java.io.File

class FileDeleter(private val activityUtils: ActivityUtils) : (File) -> Unit {
    override fun invoke(file: File) {
        activityUtils.deleteFile(file)
    }
}
