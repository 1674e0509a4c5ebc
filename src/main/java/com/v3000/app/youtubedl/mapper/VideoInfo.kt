package com.v3000.app.youtubedl.mapper

import com.google.gson.annotations.SerializedName

/**
 * The part of yt-dlp's --dump-json output that the app reads.
 */
data class VideoInfo(
    val title: String,
    val formats: List<VideoFormat>
)

data class VideoFormat(
    @SerializedName("format_id") val formatId: String,
    val format: String,
    val ext: String,
    val width: Int?,
    val height: Int?,
    @SerializedName("filesize") val fileSize: Int?,
    val url: String,
    val acodec: String?
)
