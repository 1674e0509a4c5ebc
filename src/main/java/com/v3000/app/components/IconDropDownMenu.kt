/*
 * Renders an overflow icon button that opens a DropdownMenu built from MenuItemData entries. A
 * local expanded flag is the only state. The button sets it, and a dismissal or a pick clears it.
 * Picking an item also reports that item's Action to the caller, who decides what happens.
 */
package com.v3000.app.components

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * An icon button that opens a drop-down of menuItems; choosing one closes it and reports its action.
 */
@Composable
fun IconDropDownMenu(menuItems: List<MenuItemData>, onMenuAction: (Action) -> Unit) {
    // The flag lives in this composable, so each menu instance opens and closes on its own.
    var expanded by remember { mutableStateOf(false) }
    Box {
        IconButton(onClick = { expanded = true }) {
            // Callers locate this button by the content description "More".
            Icon(Icons.Default.MoreVert, contentDescription = "More")
        }
        // A tap outside or the back key clears the flag through onDismissRequest without reporting
        // any action.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Items are shown in list order. An empty list gives a menu with no entries.
            menuItems.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.text) },
                    leadingIcon = { Icon(item.icon, contentDescription = null) },
                    onClick = {
                        expanded = false
                        onMenuAction(item.action)
                    }
                )
            }
        }
    }
}
