/*
 * A DisposableEffect result that unbinds the given service connection from the context when the
 * effect leaves composition.
 */
package com.v3000.app

import android.content.Context
import android.content.ServiceConnection
import androidx.compose.runtime.DisposableEffectResult

class ServiceUnbinder(private val context: Context, private val serviceConnection: ServiceConnection) : DisposableEffectResult {
    override fun dispose() {
        context.unbindService(serviceConnection)
    }
}
