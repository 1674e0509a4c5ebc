/*
 * Groups a version string, a URL string and a size as one value.
 */
package com.v3000.app.youtubedl

data class YtDLUpdateInfo(val version: String, val url: String, val size: Long)
