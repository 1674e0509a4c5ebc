/*
 * Holds four integer download counts: total, downloading, finished and error.
 */
package com.v3000.app.downloads

data class DownloadStats(
	val total: Int,
	val downloading: Int,
	val finished: Int,
	val error: Int
)
