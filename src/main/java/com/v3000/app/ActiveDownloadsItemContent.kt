package com.v3000.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.State
import androidx.compose.runtime.sourceInformation
import com.v3000.app.downloads.DownloadMediaType
import com.v3000.app.downloads.DownloadObj
import com.v3000.app.downloads.DownloadService
import com.v3000.app.downloads.DownloadState
import java.io.File

/**
 * Renders one row of the downloads list. The entry is read from downloadsState by index, both now
 * and again inside each click handler.
 */
internal class ActiveDownloadsItemContent(
    private val downloadsState: State<List<DownloadObj>>,
    private val onOpenPlayer: (DownloadMediaType, File) -> Unit,
    private val dirty: Int,
    private val onDeleteFile: (File) -> Unit,
    private val downloadService: DownloadService,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        var dirtyFlags = changed
        // If the caller sent no state for index (bits 0x70 clear), ask the composer: 0x20 marks it
        // changed, 0x10 unchanged.
        if (dirtyFlags and 0x70 == 0) {
            dirtyFlags = dirtyFlags or
                    if (composer.changed(index)) 0x20 else 0x10
        }
        // Skip the item when the index is unchanged and the composer allows skipping.
        if ((dirtyFlags and 0x2d1 xor 0x90 != 0 || !composer.skipping)) {
            // Throws if index is outside the current list.
            val downloadObj = downloadsState.value.get(index)
            composer.startReplaceableGroup(1618982084)
            sourceInformation(composer, "C(remember)P(1,2,3):Composables.kt#9igjgp")
            val openKeysChanged = composer.changed(downloadsState) or
                    composer.changed(index as Any?) or
                    composer.changed(onOpenPlayer)
            var onOpen = composer.rememberedValue()
            // Rebuild the open handler when downloadsState, index or onOpenPlayer changes, or on
            // first composition.
            if (openKeysChanged || onOpen === Composer.Empty) {
                // The entry is read again at click time. Only a finished VIDEO or AUDIO download
                // opens the player; any other type does nothing.
                onOpen = { type: DownloadMediaType, file: File ->
                    if (downloadsState.value.get(
                            index
                        ).state == DownloadState.finished
                    ) {
                        when (type) {
                            DownloadMediaType.VIDEO -> {
                                onOpenPlayer(
                                    type,
                                    file
                                )
                            }

                            DownloadMediaType.AUDIO -> {
                                onOpenPlayer(
                                    type,
                                    file
                                )
                            }

                            else -> {
                            }
                        }
                    }
                }
                composer.updateRememberedValue(onOpen)
            }
            composer.endReplaceableGroup()
            // Not remembered, so a new lambda is made on every recomposition. It cancels using the
            // id of the entry read at click time.
            val onCancel: () -> Unit = {
                downloadService.cancelDownload(
                    downloadsState.value.get(
                        index
                    ).id
                )
            }
            composer.startReplaceableGroup(1618982084)
            sourceInformation(composer, "C(remember)P(1,2,3):Composables.kt#9igjgp")
            val deleteKeysChanged = composer.changed(onDeleteFile) or
                    composer.changed(downloadsState) or
                    composer.changed(index as Any?)
            var onDeleteClicked = composer.rememberedValue()
            if (deleteKeysChanged || onDeleteClicked === Composer.Empty) {
                // The outputPath is read when the button is clicked, not when the row is composed.
                onDeleteClicked = {
                    onDeleteFile(
                        File(
                            downloadsState.value.get(
                                index
                            ).outputPath
                        )
                    )
                }
                composer.updateRememberedValue(onDeleteClicked)
            }
            composer.endReplaceableGroup()
            @Suppress("UNCHECKED_CAST")
            DownloadItem(
                downloadObj = downloadObj,
                onOpen = onOpen as (DownloadMediaType, File) -> Unit,
                onCancel = onCancel,
                onDeleteClicked = onDeleteClicked as () -> Unit,
                composer = composer,
                `$changed` = 0x8,
                `$default` = 0x0,
            )
            return
        }
        composer.skipToGroupEnd()
    }
}
