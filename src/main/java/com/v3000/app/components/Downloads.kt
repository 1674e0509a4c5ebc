/*
 * Shows a download icon that, while it is in the composition, binds to DownloadService and badges
 * the number of active downloads. The ServiceConnection stores the bound service in Compose state,
 * and that state drives the badge. The service's downloadStats LiveData is only observed after the
 * connection has been made. Tapping the icon navigates to the downloads screen.
 */
package com.v3000.app.components

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.v3000.app.R
import com.v3000.app.downloads.DownloadService
import com.v3000.app.screens.Screen

@ExperimentalMaterial3Api
@Composable
fun DownloadsIcon(
    navController: NavController
) {
    val context = LocalContext.current
    // Keyed on context, so a different context starts over with no bound service.
    val boundService = remember(context) {
        mutableStateOf<DownloadService?>(null)
    }
    val connection = remember(context) {
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // The cast expects the binder to be DownloadService.LocalBinder, as handed out by
                // the service in this process.
                boundService.value = (service as DownloadService.LocalBinder).getService()
            }

            override fun onServiceDisconnected(arg0: ComponentName) {
                boundService.value = null
            }
        }
    }

    // Binds when the icon enters the composition and unbinds when it leaves; a new context or
    // connection unbinds the old one and binds again.
    DisposableEffect(context, connection) {
        val intent = Intent(context, DownloadService::class.java)

        // Bind to the download service
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        onDispose {
            context.unbindService(connection)
        }
    }

    // Stays null until onServiceConnected runs, so nothing is observed before binding.
    val downloadStats = boundService.value?.downloadStats?.observeAsState()
    // A downloading value of 3 gives "3"; no stats or a null count gives "".
    val downloadString = if (downloadStats?.value?.downloading != null) downloadStats.value?.downloading.toString() else ""

    // The badge is hidden for "" and for "0", so a count of zero shows the bare icon.
    BadgedBox(
        badge = {
            if (downloadString != "" && downloadString != "0") {
                Badge { Text(downloadString) }
            }
        },
        content = {
            Icon(Icons.Default.Download, contentDescription = stringResource(R.string.downloads))
        },
        modifier = Modifier
            .padding(8.dp)
            .clickable {
                navController.navigate(Screen.Downloads.route)
            },
    )
}
