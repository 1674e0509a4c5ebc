/*
 * Shows the title of the tab at index, in the theme's primary color when the pager's current page
 * equals index and in light gray otherwise; an index out of range throws.
 */
package com.v3000.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.google.accompanist.pager.PagerState
import kotlin.Pair

@Composable
fun TabTitle(tabs: List<Pair<String, ImageVector>>, index: Int, pagerState: PagerState) {
    Text(
        text = tabs[index].first,
        color = if (pagerState.currentPage == index) {
            MaterialTheme.colorScheme.primary
        } else {
            Color.LightGray
        }
    )
}
