/*
 * Decides whether a URL may be downloaded, using only its host and, for YouTube hosts, whether its
 * query holds "v=".
 */
package com.v3000.app.youtubedl

import java.net.URL

class YtDLUtils {
    companion object {
        val TAG = "YtDLUtils"

        fun couldDownload(url: URL): Boolean {
            val host = url.host
            if (host.contains("youtube.com") || host == "youtu.be") {
                // A null query yields false, so "youtu.be/abc" with no query is rejected.
                return url.query?.contains("v=") ?: false
            }
            if (host.contains("google.com") || host.contains("google.de") || host.contains("google.fr")) {
                return false
            }
            return true
        }
    }
}
