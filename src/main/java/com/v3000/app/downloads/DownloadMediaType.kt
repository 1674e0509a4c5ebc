/*
 * Serializable kinds of media that a download can hold.
 */
package com.v3000.app.downloads

import java.io.Serializable

enum class DownloadMediaType : Serializable {
    AUDIO, VIDEO, IMAGE, DOCUMENT, OTHER
}
