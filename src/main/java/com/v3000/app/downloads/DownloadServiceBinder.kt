/*
 * Binds a local Android service while a composable is in composition and exposes the service
 * object as Compose state. The connection callback fills that state from the binder, and the
 * disposable effect binds and unbinds. The example reads the service's downloads LiveData to show
 * a count.
 */
package com.v3000.app.downloads

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Binder
import android.os.IBinder
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

@Composable
inline fun <reified BoundService: Service, reified BoundServiceBinder: Binder> rememberBoundLocalService(
	crossinline getService: BoundServiceBinder.() -> BoundService
): BoundService? {
	val context = LocalContext.current
	// Keyed on context, so a new context resets the service to null until it reconnects.
	var boundService: BoundService? by remember(context) { mutableStateOf(null) }
	
	val connection = remember(context) {
		object: ServiceConnection {
			override fun onServiceConnected(className: ComponentName, service: IBinder) {
				// Writing this state recomposes callers, and the cast requires the service to
				// return this binder type.
				boundService = getService(service as BoundServiceBinder)
			}
			
			override fun onServiceDisconnected(arg0: ComponentName) {
				boundService = null
			}
		}
	}
	
	// Bind while in composition, unbind when the effect leaves it
	DisposableEffect(context, connection) {
		context.bindService(Intent(context, BoundService::class.java), connection, Context.BIND_AUTO_CREATE)
		
		onDispose { context.unbindService(connection) }
	}
	
	return boundService
}

@Composable
fun DownloadServiceExample() {
	val downloads: List<DownloadObj>? = rememberBoundLocalService<DownloadService, DownloadService.LocalBinder> {
		getService()
	}?.downloads?.observeAsState()?.value
	
	// Shows null until the service connects and its LiveData emits.
	Text("Downloads: ${downloads?.size}")
}
