package com.v3000.app.youtubedl

/**
 * A yt-dlp run on one url, with command-line options such as "-f" and its value.
 */
class YoutubeDLRequest(val url: String) {
    private val options = mutableListOf<String>()

    fun addOption(name: String, value: String): YoutubeDLRequest {
        options.add(name)
        options.add(value)
        return this
    }

    fun buildCommand(): List<String> = options + url
}
