/*
 * A file callback that forwards each file to activityUtils.deleteFile unchanged.
 */
package com.v3000.app

import java.io.File

class FileRemover(private val activityUtils: ActivityUtils) : (File) -> Unit {
    override fun invoke(it: File) {
        activityUtils.deleteFile(it)
    }
}
