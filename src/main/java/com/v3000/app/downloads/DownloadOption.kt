/*
 * Holds one downloadable variant's format, resolution, size and URLs as an immutable value that
 * Java serialization can write and restore.
 */
package com.v3000.app.downloads

import java.io.Serializable

/**
 * Only fileSize, audioCodec, width and height may be null.
 */
data class DownloadOption(
    val formatId: String,
    val title: String,
    val mediaType: DownloadMediaType,
    val videoRes: String,
    val format: String,
    val fileSize: Int?,
    val url: String,
    val downloadUrl: String,
    val ext: String,
    val audioCodec: String?,
    val width: Int?,
    val height: Int?,
) : Serializable
