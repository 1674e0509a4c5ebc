/*
 * Draws the icon of the tab at index, with no content description; an index out of range throws.
 */
package com.v3000.app

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import kotlin.Pair

@Composable
fun TabIcon(tabs: List<Pair<String, ImageVector>>, index: Int) {
    Icon(
        imageVector = tabs[index].second,
        contentDescription = null
    )
}
