/*
 * Another stateless () -> Unit singleton, and calling it has no effect.
 */
package com.v3000.app

internal object DownloadItemOtherNoOpAction : Function0<Unit> {
    override fun invoke() {}
}
