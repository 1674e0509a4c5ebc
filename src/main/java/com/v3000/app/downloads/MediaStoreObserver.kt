package com.v3000.app.downloads

import android.database.ContentObserver
import android.os.Handler

/**
 * Watches the media store; subclasses say what a change does.
 */
open class MediaStoreObserver(handler: Handler) : ContentObserver(handler)
