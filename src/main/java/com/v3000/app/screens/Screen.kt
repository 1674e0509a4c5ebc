package com.v3000.app.screens

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's navigation destinations.
 */
sealed class Screen(val route: String) {
    object Home : Screen("home")
    object Downloads : Screen("downloads")
    object Bookmarks : Screen("bookmarks")
    object History : Screen("history")
    object Settings : Screen("settings")
    object WebView : Screen("webview")
}

/**
 * One entry of the navigation drawer.
 */
data class DrawerItem(val title: String, val icon: ImageVector, val route: String)
