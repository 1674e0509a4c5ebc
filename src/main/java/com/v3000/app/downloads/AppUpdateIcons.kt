/*
 * Holds a composable lambda that draws the Material download icon, visible only within the module.
 */
package com.v3000.app.downloads

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

object AppUpdateIcons {
    internal val download: @Composable () -> Unit = {
        Icon(Icons.Default.Download, "Download")
    }
}
