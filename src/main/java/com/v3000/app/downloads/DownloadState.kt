/*
 * Lists four lowercase states a download can be in.
 */
package com.v3000.app.downloads

enum class DownloadState { error, downloading, finished, cancelled }
