/*
 * Describes one download: timing, output path, mutable state, progress, ETA, raw line, error and
 * speed.
 */
package com.v3000.app.downloads

data class DownloadObj(
    val id: Int,
    val startedAt: Long,
    val finishedAt: Long?,
    val title: String,
    val mediaType: DownloadMediaType,
    val outputPath: String,
    var state: DownloadState,
    val progress: Int,
    //in seconds
    val etaInSeconds: Long?,
    val lineRaw: String?,
    val error: String?,
    val speed: String?
)
