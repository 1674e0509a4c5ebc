/*
 * Shows a downloaded file in a modal dialog with an embedded Media3 ExoPlayer. MediaPlayerDialog
 * picks the video or audio dialog from the media type. Each dialog turns the File into a Uri
 * through Utils.getUriFromFile and hands it to a player composable. The player composable builds
 * one ExoPlayer when it enters composition, wraps it in a PlayerView through AndroidView, and
 * releases it when it leaves composition.
 */
package com.v3000.app.dialogs

import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.widget.FrameLayout
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.v3000.app.R
import com.v3000.app.Utils
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.ui.theme.V3000Theme
import java.io.File

/**
 * Landscape shows only the player, edge to edge on black with square corners. Portrait shows a
 * title above it and a spacer below it, inside a padded white card with 16dp corners.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun VideoPlayerDialog(
    file: File,
    close: () -> Unit,
    convertToAudioClicked: () -> Unit
) {
    val context = LocalContext.current
    val dialogWidth = Modifier
        .padding(16.dp)
        .fillMaxWidth()
    val isLandscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // In portrait this reuses dialogWidth, which is 16dp padding and then full width. Landscape
    // has no padding, so the player fills the window.
    val dialogModifier = if (isLandscape) {
        Modifier
            .fillMaxWidth()
            .fillMaxHeight()
    } else {
        dialogWidth
    }
    val dialogColor = if (isLandscape) Color.Black else Color.White
    val dialogShape = if (isLandscape) RoundedCornerShape(0.dp) else RoundedCornerShape(16.dp)
    V3000Theme {
        // usePlatformDefaultWidth = false removes the platform's default dialog width cap, so the
        // fill modifiers above set the size.
        Dialog(
            onDismissRequest = close,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = dialogModifier
            ) {
                Surface(
                    shape = dialogShape,
                    color = dialogColor
                ) {
                    Column {
                        if (!isLandscape) {
                            Text(
                                text = file.name,
                                modifier = Modifier.padding(all = 16.dp),
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                        // isLandscape is passed as fullScreen, so the player stretches and zooms
                        // only in landscape.
                        VideoPlayer(uri = Utils.getUriFromFile(context, file), isLandscape)
                        if (!isLandscape) {
                            Spacer(modifier = Modifier.height(26.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Only VIDEO and AUDIO render anything. Any other DownloadMediaType composes nothing, so no dialog
 * appears and close is never invoked from here.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun MediaPlayerDialog(
    type: DownloadMediaType,
    file: File,
    close: () -> Unit,
    convertToAudioClicked: () -> Unit,
) {
    if (type == DownloadMediaType.VIDEO) {
        VideoPlayerDialog(file, close, convertToAudioClicked)
    } else if (type == DownloadMediaType.AUDIO) {
        AudioPlayerDialog(file, close, convertToAudioClicked)
    }
}

@Composable
fun VideoPlayer(
    uri: Uri,
    fullScreen: Boolean
) {
    val context = LocalContext.current
    // remember has no key, so the player and its media source are built only on first composition.
    // The uri used is the one from that first composition. prepare() starts loading right away,
    // before the view is attached.
    val player = remember {
        val player = ExoPlayer.Builder(context).build()
        // The outer DefaultDataSource.Factory is given this plain factory as its upstream.
        // ProgressiveMediaSource then reads the whole file as a single stream.
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val source = ProgressiveMediaSource.Factory(
            DefaultDataSource.Factory(context, dataSourceFactory)
        ).createMediaSource(
            MediaItem.fromUri(uri)
        )
        player.setMediaSource(source)
        player.prepare()
        player
    }

    // MATCH_PARENT lets the view take the full dialog height in fullscreen. WRAP_CONTENT sizes it
    // from the video in portrait.
    val layoutHeight = if (fullScreen) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT
    // ZOOM fills the view and crops the overflow. FIT letterboxes. For example, a 16:9 clip on a
    // taller landscape screen is cropped at the sides under ZOOM instead of showing bars.
    val resizeMode = if (fullScreen) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT

    // Play the video
    player.setPlayWhenReady(true)
    // These setters run again on every recomposition. They set the same values each time, so
    // repeating them is harmless. REPEAT_MODE_ONE loops the single item forever.
    player.setVideoScalingMode(C.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
    player.setRepeatMode(Player.REPEAT_MODE_ONE)
    // The factory runs only when the view is created, and there is no update block. resizeMode,
    // player and layoutHeight are therefore read once at creation.
    AndroidView(
        factory = {
            PlayerView(context).apply {
                this.resizeMode = resizeMode
                this.player = player
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        layoutHeight
                    )
            }
        }
    )
    // Keying on Unit runs the effect once. onDispose frees the remembered player when this
    // composable leaves composition, such as when the dialog is dismissed.
    DisposableEffect(
        Unit
    ) {
        onDispose {
            // The player must not be used after this call. It is paired one-to-one with the
            // instance created in remember above.
            player.release()
        }
    }
}


/**
 * Same build-once and release-on-dispose pattern as VideoPlayer, but without repeat or scaling
 * settings. Playback stops at the end of the track.
 */
@Composable
fun AudioPlayer(
    uri: Uri
) {
    val context = LocalContext.current
    val player = remember {
        val player = ExoPlayer.Builder(context).build()
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val source = ProgressiveMediaSource.Factory(
            DefaultDataSource.Factory(context, dataSourceFactory)
        ).createMediaSource(
            MediaItem.fromUri(uri)
        )
        player.setMediaSource(source)
        player.prepare()
        player
    }

    val layoutHeight = FrameLayout.LayoutParams.WRAP_CONTENT

    // Play the audio
    player.setPlayWhenReady(true)
    AndroidView(
        factory = {
            PlayerView(context).apply {
                // An audio file has no picture, so the controller is enabled and shown at once.
                // The white background keeps the view from showing blank content behind the
                // controls.
                this.setUseController(true)
                this.showController()
                this.background =
                    ColorDrawable(Color.White.toArgb())
                this.player = player
                layoutParams =
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        layoutHeight
                    )
            }
        }
    )
    DisposableEffect(
        Unit
    ) {
        onDispose {
            player.release()
        }
    }
}

/**
 * Unlike the video dialog, this dialog always keeps its padded white card with 16dp corners.
 * Rotation only hides the title and the button.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun AudioPlayerDialog(
    file: File,
    close: () -> Unit,
    convertToAudioClicked: () -> Unit
) {
    val context = LocalContext.current
    val isLandscape =
        LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    V3000Theme {
        Dialog(
            onDismissRequest = close,
            properties = DialogProperties(usePlatformDefaultWidth = false)
        ) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth()
            ) {
                Surface(
                    shape = RoundedCornerShape(16.dp),
                    color = Color.White
                ) {
                    Column {
                        if (!isLandscape) {
                            Text(
                                text = file.name,
                                modifier = Modifier.padding(all = 16.dp),
                                style = MaterialTheme.typography.titleMedium,
                            )
                        }
                        // The fixed 140dp height limits the player view. AudioPlayer otherwise
                        // uses WRAP_CONTENT.
                        Box(
                            Modifier
                                .padding(16.dp)
                                .height(140.dp)) {
                            Surface(
                                shape = RoundedCornerShape(16.dp),
                                color = Color.White
                            ) {
                                AudioPlayer(uri = Utils.getUriFromFile(context, file))
                            }
                        }
                        if (!isLandscape) {
                            ElevatedButton(
                                onClick = { close(); convertToAudioClicked() },
                                modifier = Modifier
                                    .padding(16.dp)
                                    .fillMaxWidth(),
                                content = {
                                    Text(stringResource(R.string.convert_to_v3000))
                                    Icon(
                                        Icons.Default.Refresh,
                                        contentDescription = stringResource(R.string.convert_to_v3000)
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
