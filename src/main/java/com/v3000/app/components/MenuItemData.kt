/*
 * Holds the action, label and icon for one menu entry.
 */
package com.v3000.app.components

import androidx.compose.ui.graphics.vector.ImageVector

data class MenuItemData(val action: Action, val text: String, val icon: ImageVector)
