package com.v3000.app

/**
 * Global configuration
 */
@Suppress("SpellCheckingInspection")
object GlobalConfig {
    /**
     * Flag to convert videos to audio.
     */
    const val CONVERT_VIDEOS_TO_AUDIO = false
}
