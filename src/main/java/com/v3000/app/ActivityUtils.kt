/*
 * Abstract base declaring one deletion operation on a File, which subclasses must implement.
 */
package com.v3000.app

import java.io.File

abstract class ActivityUtils {

  abstract fun deleteFile(file: File)
}
