package com.v3000.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import coil.ImageLoader
import java.io.File

/**
 * Renders one row of the files list. Entries that are not regular files render nothing.
 */
internal class FilesListItemContent(
    private val files: List<File>,
    private val imageLoader: ImageLoader,
    private val onClick: (File) -> Unit,
    private val onDeleteClicked: (File) -> Unit,
    private val convertToAudioClicked: (File) -> Unit,
    private val dirty: Int,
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
            // isFile is false for directories and missing paths, so those rows stay empty. An
            // index past the list throws.
            files.get(index).takeIf {
                it.isFile
            }?.let {
                FileItem(
                    imageLoader = imageLoader,
                    file = it,
                    onClick = onClick,
                    onDeleteClicked = onDeleteClicked,
                    convertToAudioClicked = convertToAudioClicked,
                    composer,
                    (dirty shl 0x3 and 0x380) or
                            0x48 or
                            (dirty shl 0x3 and 0x1c00) or
                            (dirty shl 0x3 and 0xe000),
                    0x0,
                )
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
