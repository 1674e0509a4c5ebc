package com.v3000.app.components

/**
 * What a menu item does.
 */
enum class Action {
    Delete, ConvertToAudio, OpenDownloads, Back, Forward, Reload, OpenHistory, OpenSettings, Share
}
