/*
 * Passes the received file unchanged to activityUtils.deleteFile for deletion.
 */
package com.v3000.app

import java.io.File

class FileEraser(private val activityUtils: ActivityUtils) : (File) -> Unit {
    override fun invoke(it: File) {
        activityUtils.deleteFile(it)
    }
}
