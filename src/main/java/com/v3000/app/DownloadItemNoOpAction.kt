/*
 * Singleton zero-argument action whose invoke does nothing, for slots needing () -> Unit.
 */
package com.v3000.app

internal object DownloadItemNoOpAction : Function0<Unit> {
    override fun invoke() {}
}
