/*
 * Builds the downloads screen as a three-page pager: active downloads from a bound
 * DownloadService, then video files and audio files from a view model. DownloadsScreen holds back
 * the pages until media-read permissions are granted. Tabs and TabsContent share one PagerState,
 * so tapping a tab scrolls the pager and swiping moves the tab indicator. TabsContent binds the
 * service and shows a spinner until the binder arrives. Row clicks write a file and media type
 * into state held above the pager, which decides whether the player dialog shows; deletes from the
 * file lists go through a confirmation dialog, and video rows can hand a file to an external
 * converter.
 */
package com.v3000.app

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.IBinder
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.FileCopy
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.ImageLoader
import coil.compose.rememberAsyncImagePainter
import coil.decode.VideoFrameDecoder
import coil.disk.DiskCache
import coil.memory.MemoryCache
import coil.request.CachePolicy
import coil.request.ImageRequest
import coil.request.videoFrameMillis
import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.PagerState
import com.google.accompanist.pager.rememberPagerState
import com.google.accompanist.permissions.rememberMultiplePermissionsState
import com.v3000.app.components.Action
import com.v3000.app.components.IconDropDownMenu
import com.v3000.app.components.MenuItemData
import com.v3000.app.dialogs.InstallVideoConverterDialog
import com.v3000.app.dialogs.MediaPlayerDialog
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadObj
import com.v3000.app.downloads.DownloadService
import com.v3000.app.downloads.DownloadState
import com.v3000.app.screens.BaseScreen
import com.v3000.app.ui.theme.V3000Theme
import java.io.File
import java.text.DateFormat
import java.util.Date
import kotlinx.coroutines.launch

/**
 * Entry composable. It wraps the tab row and pages in BaseScreen under the downloads title. The
 * pages are composed only while the permission state reports every requested permission as
 * granted.
 */
@ExperimentalMaterialApi
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@ExperimentalUnitApi
@Composable
fun DownloadsScreen(navController: NavController, activityUtils: ActivityUtils) {
    // Created once here and passed to both Tabs and TabsContent, so the tab indicator and the
    // pager read and move the same page index.
    val pagerState = rememberPagerState()
    // From API 33 (Tiramisu) the granular READ_MEDIA_AUDIO and READ_MEDIA_VIDEO permissions are
    // requested; below that the legacy external storage pair is used. SDK_INT does not change
    // while the app runs, so the same branch is taken on every composition and the remembered
    // state stays in the same slot.
    val audioVideoReadPermissionState =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
            )
        } else {
            rememberMultiplePermissionsState(
                listOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
            )
        }
    BaseScreen(navController, stringResource(R.string.downloads)) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Tabs(pagerState)
            // The tab content appears only once every permission in the set is granted. Otherwise
            // the request is launched instead, once, from an effect rather than from composition.
            if (audioVideoReadPermissionState.allPermissionsGranted) {
                TabsContent(pagerState, activityUtils)
            } else {
                // If the user denies, the composable stays in this branch and the keyed-on-Unit
                // effect does not run again until the branch leaves and re-enters composition.
                // Once the grant arrives, allPermissionsGranted flips, the branch switches to
                // TabsContent and this effect is cancelled.
                LaunchedEffect(Unit) { audioVideoReadPermissionState.launchMultiplePermissionRequest() }
            }
        }
    }
}

/**
 * Tab row with three fixed entries. A tab's position in the list is the pager page it selects, so
 * this list has to stay in step with the pager count and the page numbers handled in TabsContent.
 */
@ExperimentalMaterialApi
@ExperimentalUnitApi
@Composable
fun Tabs(pagerState: PagerState) {
    val list = listOf(
        Pair(stringResource(R.string.downloads), Icons.Default.Download),
        Pair(stringResource(R.string.videos), Icons.Default.Movie),
        Pair(stringResource(R.string.audio), Icons.Default.Audiotrack)
    )
    val scope = rememberCoroutineScope()
    // The selected index is read from the pager rather than kept separately, so swiping the pager
    // moves the indicator as well as tapping.
    TabRow(selectedTabIndex = pagerState.currentPage) {
        list.forEachIndexed { index, _ ->
            Tab(
                selected = pagerState.currentPage == index,
                onClick = {
                    scope.launch {
                        // animateScrollToPage is a suspend function, so it runs in the remembered
                        // scope, which is cancelled when Tabs leaves composition.
                        pagerState.animateScrollToPage(index)
                    }
                },
                text = {
                    Text(
                        text = list[index].first,
                        color = if (pagerState.currentPage == index) {
                            // The selected tab's label uses the primary colour, and the other
                            // labels use onSurfaceVariant.
                            MaterialTheme.colorScheme.primary
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant
                        }
                    )
                },
                icon = {
                    Icon(imageVector = list[index].second, contentDescription = null)
                }
            )
        }
    }
}

/**
 * Binds DownloadService for as long as this content is composed. It then feeds the service and the
 * model's file lists to the three pages and owns the player and converter dialogs that those pages
 * open.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun TabsContent(pagerState: PagerState, activityUtils: ActivityUtils, model: TabsContentViewModel = viewModel()) {
    val context = LocalContext.current
    // Keyed on context, so a new context gets a fresh holder. The ServiceConnection is remembered
    // because unbindService must receive the same instance that was passed to bindService.
    val downloadServiceInstance = remember(context) { mutableStateOf<DownloadService?>(null) }
    val connection = remember(context) {
        object : ServiceConnection {
            override fun onServiceConnected(className: ComponentName, service: IBinder) {
                // The binder is cast to DownloadService.LocalBinder to reach the service object.
                // Writing it into state triggers recomposition, which swaps the progress indicator
                // for the pager.
                downloadServiceInstance.value = (service as DownloadService.LocalBinder).getService()
            }

            override fun onServiceDisconnected(arg0: ComponentName) {
                // Clearing the holder sends the UI back to the progress indicator until the
                // service is connected again.
                downloadServiceInstance.value = null
            }
        }
    }
    // Keep the download service bound while this content is in the composition
    DisposableEffect(context, connection) {
        // BIND_AUTO_CREATE creates the service if it is not already running. The binding lasts
        // until onDispose, which runs when context or connection change or this content leaves
        // composition.
        context.bindService(
            Intent(context, DownloadService::class.java),
            connection,
            Context.BIND_AUTO_CREATE
        )
        // Unbinds with the same remembered connection that was bound above.
        onDispose {
            context.unbindService(connection)
        }
    }
    val downloadService = downloadServiceInstance.value
    if (downloadService == null) {
        CircularProgressIndicator()
    } else {
        // The model's lists are read on each recomposition, so the video and audio pages reflect
        // whatever the model currently holds.
        val audioFiles = model.audioFiles
        val videoFiles = model.videoFiles

        // Called on every recomposition of this branch, so the model observes the
        // mediaStoreChange of the currently bound service.
        model.setMediaLibraryChange(downloadService.mediaStoreChange)

        // These four states sit above the pager so that they outlive page swipes. Pages write a
        // file and type and then raise openPlayer, and the dialog section below reads all three.
        val openPlayer = remember { mutableStateOf(false) }
        val openVideoConverterDialog = remember { mutableStateOf(false) }
        // The file shown in the player. Closing the player does not clear it, and the next open
        // overwrites it.
        val mediaPath = remember { mutableStateOf<File?>(null) }
        val mediaType = remember { mutableStateOf<DownloadMediaType?>(null) }
        // Shared by the video list menu and the player dialog. If the converter is installed, the
        // file is passed to it through Utils; otherwise only the install prompt is raised.
        val videoToAudio = { file: File ->
            if (Utils.videoConverterInstalled(context)) {
                Utils.openVideoConverter(context, file)
            } else {
                openVideoConverterDialog.value = true
            }
        }
        // The count is 3 to match the three tabs. Page 0 shows active downloads, page 1 video
        // files and page 2 audio files.
        HorizontalPager(count = 3, state = pagerState) { page ->
            when (page) {
                // For active downloads the media type comes from the row itself, because
                // DownloadItem derives it from the output file's extension before calling back.
                0 -> ActiveDownloadsListScreen(
                    downloadService,
                    remember(mediaPath, mediaType, openPlayer) {
                        { type: DownloadMediaType, file: File ->
                            mediaPath.value = file
                            mediaType.value = type
                            openPlayer.value = true
                        }
                    },
                    remember(activityUtils) {
                        { file: File -> activityUtils.deleteFile(file) }
                    })
                // The video page fixes the player type to VIDEO and is the only page given the
                // conversion callback.
                1 -> VideosListScreen(
                    videoFiles,
                    remember(activityUtils) {
                        { file: File -> activityUtils.deleteFile(file) }
                    },
                    remember(mediaPath, mediaType, openPlayer) {
                        { file: File ->
                            mediaPath.value = file
                            mediaType.value = DownloadMediaType.VIDEO
                            openPlayer.value = true
                        }
                    },
                    videoToAudio
                )
                // The audio page fixes the player type to AUDIO. It gets no conversion callback
                // here; AudioListScreen supplies a no-op instead.
                2 -> AudioListScreen(
                    audioFiles,
                    remember(activityUtils) {
                        { file: File -> activityUtils.deleteFile(file) }
                    },
                    remember(mediaPath, mediaType, openPlayer) {
                        { file: File ->
                            mediaPath.value = file
                            mediaType.value = DownloadMediaType.AUDIO
                            openPlayer.value = true
                        }
                    })
            }
        }

        // The values are copied to locals so the null checks smart-cast them. The dialog shows
        // only when the flag is raised and both a file and a type are set.
        val type = mediaType.value
        val path = mediaPath.value
        if (openPlayer.value && path != null && type != null) {
            MediaPlayerDialog(
                type,
                path,
                remember(openPlayer) { { openPlayer.value = false } },
                remember(videoToAudio, mediaPath) {
                    {
                        // Reads mediaPath when the dialog's convert action fires, not when the
                        // lambda is remembered, so it uses the file currently shown in the player.
                        videoToAudio(mediaPath.value!!)
                    }
                })
        }

        if (openVideoConverterDialog.value) {
            // The confirm action hides the prompt and then opens the converter's store listing
            // through Utils. The second callback only hides the prompt.
            InstallVideoConverterDialog({
                openVideoConverterDialog.value = false
                Utils.openVideoConverterPlayStore(context)
            }, remember(openVideoConverterDialog) {
                {
                    openVideoConverterDialog.value = false
                }
            })
        }
    }
}

/**
 * Video page. It reorders its callbacks into FilesListScreen's parameter order (click, then
 * delete, then convert) and passes the conversion handler through to each row.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun VideosListScreen(
    files: List<File>,
    onDeleteClicked: (path: File) -> Unit = {},
    onOpenPlayer: (path: File) -> Unit = {},
    convertToAudioClicked: (path: File) -> Unit
) {
    FilesListScreen(
        files,
        remember(onOpenPlayer) {
            { file: File -> onOpenPlayer(file) }
        },
        onDeleteClicked,
        convertToAudioClicked
    )
}

/**
 * Lists the service's downloads, showing a spinner when no service is given. Each row gets the
 * player callback plus cancel and delete actions, both built from the service and the download's
 * id and output path.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun ActiveDownloadsListScreen(
    downloadService: DownloadService?,
    onOpenPlayer: (mediaType: DownloadMediaType, path: File) -> Unit,
    onDeleteFile: (file: File) -> Unit = {}
) {
    if (downloadService == null) {
        CircularProgressIndicator()
    } else {
        // observeAsState starts from an empty list until the LiveData emits, so the "No active
        // downloads" text shows until a first value arrives.
        val downloads = downloadService.downloads.observeAsState(listOf()).value
        if (downloads.isEmpty()) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "No active downloads",
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier
                    .fillMaxWidth()
                    .fillMaxHeight()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Rows are addressed by index into the current snapshot of the list.
                items(downloads.size) { index ->
                    val download = downloads[index]
                    DownloadItem(
                        download,
                        onOpenPlayer,
                        remember(onDeleteFile, downloadService, download) {
                            {
                                // The download is cancelled by its id first, and then the file at
                                // its output path is passed to onDeleteFile. The lambda is rebuilt
                                // whenever the download object, the service or the callback
                                // changes.
                                downloadService.cancelDownload(download.id)
                                onDeleteFile(File(download.outputPath))
                            }
                        },
                        remember(onDeleteFile, downloadService, download) {
                            {
                                downloadService.cancelDownload(download.id)
                                onDeleteFile(File(download.outputPath))
                            }
                        }
                    )
                }
            }
        }
    }
}

/**
 * Audio page. It passes a no-op conversion callback; getFileMenuItemsList gives audio files only
 * the Delete item.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun AudioListScreen(
    files: List<File>,
    onDeleteClicked: (path: File) -> Unit,
    onOpenPlayer: (path: File) -> Unit
) {
    FilesListScreen(
        files,
        remember(onOpenPlayer) {
            { file: File -> onOpenPlayer(file) }
        },
        onDeleteClicked,
        {}
    )
}

/**
 * Shared list for the video and audio pages. It builds a Coil ImageLoader with VideoFrameDecoder
 * registered so that video rows can decode a frame as a thumbnail, then shows the files newest
 * first.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun FilesListScreen(
    files: List<File>,
    onClick: (file: File) -> Unit = {},
    onDeleteClicked: (path: File) -> Unit,
    convertToAudioClicked: (path: File) -> Unit
) {
    val context = LocalContext.current
    val imageLoader = ImageLoader.Builder(context)
        .components {
            add(VideoFrameDecoder.Factory())
        }
        .build()
    
    // The list is copied so that sorting does not reorder the caller's list. The comparator passes
    // o2 before o1, which sorts by lastModified in descending order: files stamped 200 and 100
    // come out 200 first. File.lastModified returns 0 for a missing file, so such files go last.
    val myFiles = files.toMutableList()
    if (myFiles.size > 1) {
        myFiles.sortWith { o1, o2 -> compareValues(o2.lastModified(), o1.lastModified()) }
    }
    
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An empty list still produces one LazyColumn item, holding the placeholder text.
        if (myFiles.isEmpty()) {
            item {
                Text("No files to show!")
            }
        } else {
            items(myFiles.size) { index ->
                val file = myFiles[index]
                FileItem(
                    imageLoader,
                    file,
                    onClick,
                    onDeleteClicked,
                    convertToAudioClicked,
                )
            }
        }
    }
}

/**
 * One row for a DownloadObj. It shows the title, a status line, a leading icon or progress ring
 * depending on state, and a trailing cancel button or delete menu. Tapping the row opens the
 * player only for finished downloads.
 */
@ExperimentalMaterial3Api
@Composable
fun DownloadItem(
    download: DownloadObj,
    onClick: (mediaType: DownloadMediaType, path: File) -> Unit,
    onCancel: () -> Unit = {},
    onDelete: () -> Unit = {},
) {
    // The when is used as a value, so it must cover every DownloadState. Adding a state means
    // adding a branch here.
    val state = when (download.state) {
        DownloadState.downloading -> {
            // When a speed is present, it follows the downloading label after " | ". Without a
            // speed, the label appears alone.
            val speed = download.speed
            var out = stringResource(R.string.downloading)
            if (speed != null) {
                out += " | $speed"
            }
            out
        }
        DownloadState.error -> stringResource(R.string.error)
        DownloadState.finished -> stringResource(R.string.finished)
        DownloadState.cancelled -> stringResource(R.string.cancelled)
    }
    val path = File(download.outputPath)
    // The type is worked out from the file extension. Only AUDIO and VIDEO get specific icons;
    // every other result gets the generic file icon.
    val mediaType = Utils.getDownloadMediaType(path.extension)
    val icon = when (mediaType) {
        DownloadMediaType.AUDIO -> Icons.Filled.Audiotrack
        DownloadMediaType.VIDEO -> Icons.Filled.Movie
        else -> Icons.Filled.FileCopy
    }
    
    ListItem(
        headlineContent = {
            Text(
                text = download.title,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
        },
        modifier = Modifier.fillMaxWidth().clickable {
            // Taps on downloading, failed or cancelled rows do nothing.
            if (download.state == DownloadState.finished) {
                onClick(mediaType, path)
            }
        },
        supportingContent = {
            Text(
                text = state,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Start,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall
            )
        },
        leadingContent = {
            Box(
                modifier = Modifier.size(48.dp),
                contentAlignment = Alignment.Center,
            ) {
                if (download.state == DownloadState.finished) {
                    Icon(
                        imageVector = icon,
                        contentDescription = "File type icon",
                    )
                } else if (download.state == DownloadState.downloading) {
                    Icon(
                        Icons.Default.Download,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp)
                    )
                    // Progress is divided by 100 to fit the indicator's 0 to 1 range, so a
                    // progress of 45 draws 0.45 of the ring. The 40dp icon sits centred inside the
                    // 48dp ring.
                    CircularProgressIndicator(
                        progress = download.progress / 100f,
                        modifier = Modifier.size(48.dp),
                        color = MaterialTheme.colorScheme.primary,
                        strokeWidth = 4.dp
                    )
                } else if (download.state == DownloadState.error || download.state == DownloadState.cancelled) {
                    // Failed and cancelled downloads show an info icon. They get no trailing
                    // action, because only downloading and finished rows add one below.
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp)
                    )
                }
            }
        },
        trailingContent = {
            if (download.state == DownloadState.downloading) {
                // Cancel is offered only while downloading. Finished rows get a menu with a single
                // Delete entry instead.
                IconButton(onClick = onCancel) {
                    Icon(Icons.Default.Cancel, contentDescription = "Cancel download")
                }
            } else if (download.state == DownloadState.finished) {
                val menuList = listOf(
                    MenuItemData(
                        action = Action.Delete,
                        text = stringResource(R.string.delete),
                        icon = Icons.Default.Delete
                    )
                )
                IconDropDownMenu(
                    menuItems = menuList,
                    onMenuAction = remember(onDelete) {
                        { action: Action ->
                            if (action == Action.Delete) {
                                onDelete()
                            }
                        }
                    },
                )
            }
        },
    )
}

/**
 * One row for a file on disk. It shows the name, a last-modified date and either a video thumbnail
 * or a type icon. Delete goes through a confirmation dialog, and any other menu action is passed
 * to convertToAudioClicked.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun FileItem(
    imageLoader: ImageLoader,
    file: File,
    onClick: (file: File) -> Unit = {},
    onDeleteClicked: (path: File) -> Unit = {},
    convertToAudioClicked: (path: File) -> Unit
) {
    // This mapping also covers DOCUMENT and IMAGE, which DownloadItem sends to the generic icon.
    val mediaType = Utils.getDownloadMediaType(file.extension)
    val icon = when (mediaType) {
        DownloadMediaType.AUDIO -> Icons.Default.Audiotrack
        DownloadMediaType.VIDEO -> Icons.Default.Movie
        DownloadMediaType.DOCUMENT -> Icons.Default.Description
        DownloadMediaType.IMAGE -> Icons.Default.Image
        else -> Icons.Default.FileCopy
    }
    
    // Each row has its own dialog flag, so only the row whose Delete was chosen shows a dialog.
    val openDeleteDialog = remember { mutableStateOf(false) }
    
    val context = LocalContext.current
    // The menu is rebuilt on each recomposition from the media type, so video rows get the convert
    // entry and other rows do not.
    val fileMenuItemsList = getFileMenuItemsList(context, mediaType)
    
    ListItem(
        headlineContent = {
            Text(
                text = file.name,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium
            )
        },
        modifier = Modifier.fillMaxWidth().clickable { onClick(file) },
        supportingContent = { Text(DateFormat.getDateTimeInstance().format(Date(file.lastModified()))) },
        leadingContent = {
            val context = LocalContext.current
            if (mediaType == DownloadMediaType.VIDEO) {
                // Loads the frame at 1000 ms into the video as a thumbnail. That relies on the
                // VideoFrameDecoder registered in the passed loader, and the type icon is shown as
                // the placeholder while the frame loads.
                Image(
                    painter = rememberAsyncImagePainter(
                        ImageRequest.Builder(context)
                            .data(file)
                            .videoFrameMillis(1000)
                            .diskCachePolicy(CachePolicy.ENABLED)
                            .build(),
                        imageLoader = imageLoader,
                        placeholder = rememberVectorPainter(
                            image = icon
                        ),
                    ),
                    contentDescription = null,
                    modifier = Modifier.size(40.dp)
                )
            } else {
                // Non-video files show only the type icon, with no thumbnail request.
                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier.size(40.dp)
                )
            }
        },
        trailingContent = {
            IconDropDownMenu(
                menuItems = fileMenuItemsList,
                onMenuAction = { action: Action ->
                    if (action == Action.Delete) {
                        // Delete only raises the confirmation dialog; the file is passed to
                        // onDeleteClicked from the dialog's confirm button.
                        openDeleteDialog.value = true
                    } else {
                        // Any action other than Delete is treated as conversion. Only video menus
                        // carry that entry.
                        convertToAudioClicked(file)
                    }
                }
            )
        },
    )

    // The close lambda lowers the row's flag. The delete callback is given to the dialog, which
    // calls it on confirm and then closes.
    if (openDeleteDialog.value) {
        DeleteDialog(
            file,
            remember(openDeleteDialog) { { openDeleteDialog.value = false } },
            onDeleteClicked
        )
    }
}

/**
 * Preview of one audio row. Its loader also configures a memory cache of 25% of available memory,
 * a disk cache of 2% under cacheDir/image_cache, and crossfade. The long .m4a name shows the
 * one-line ellipsis.
 */
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Preview
@Composable
fun FileItemPreview() {
    val context = LocalContext.current
    val imageLoader = ImageLoader.Builder(context)
        .components {
            add(VideoFrameDecoder.Factory())
        }
        .memoryCache {
            MemoryCache.Builder(context)
                .maxSizePercent(0.25)
                .build()
        }
        .diskCache {
            DiskCache.Builder()
                .directory(context.cacheDir.resolve("image_cache"))
                .maxSizePercent(0.02)
                .build()
        }
        .crossfade(true)
        .build()
    V3000Theme {
        FileItem(
            imageLoader,
            File("test test test test test test test test test.m4a"),
            convertToAudioClicked = {}
        )
    }
}

/**
 * Builds a row's menu. Video files get a convert-to-audio entry first, and every type ends with
 * Delete, so video menus have two entries and all others have one.
 */
private fun getFileMenuItemsList(
    context: Context, mediaType: DownloadMediaType
): ArrayList<MenuItemData> {
    val out = ArrayList<MenuItemData>()
    if (mediaType == DownloadMediaType.VIDEO) {
        out.add(
            MenuItemData(
                action = Action.ConvertToAudio,
                text = context.getString(R.string.convert_to_audio),
                icon = Icons.Default.Audiotrack
            )
        )
    } else if (mediaType == DownloadMediaType.AUDIO) {
    }
    out.add(
        MenuItemData(
            action = Action.Delete,
            text = context.getString(R.string.delete),
            icon = Icons.Outlined.Delete
        )
    )
    return out
}

/**
 * Confirmation dialog for deleting a file, titled "Delete file" and showing the file name. Confirm
 * calls onDeleteClicked with the file and then close; Cancel and dismissing the dialog only call
 * close.
 */
@ExperimentalMaterial3Api
@Composable
fun DeleteDialog(
    file: File,
    close: () -> Unit,
    onDeleteClicked: (path: File) -> Unit = {},
) {
    AlertDialog(
        onDismissRequest = remember(close) { { close() } },
        confirmButton = {
            Button(onClick = {
                onDeleteClicked(file)
                close()
            }) {
                Text("Delete")
            }
        },
        dismissButton = {
            TextButton(onClick = remember(close) { { close() } }) {
                Text("Cancel")
            }
        },
        title = { Text("Delete file") },
        text = {
            Text(file.name)
        }
    )
}
