/*
 * Declares the navigation graph: fixed routes for home, downloads, bookmarks and settings, plus a
 * browser route that carries an optional url query argument. openWebViewScreen builds that route
 * with the address encoded. The browser destination reads the decoded argument and hands it to its
 * WebViewScreenViewModel once per back stack entry, then draws WebViewScreen.
 */
package com.v3000.app

import android.net.Uri
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.ExperimentalUnitApi
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.v3000.app.screens.Screen

/**
 * The route pattern and openWebViewScreen both use this name, and they must match for the address
 * to arrive as an argument.
 */
private const val URL_ARGUMENT = "url"

/**
 * The app's screens; the browser takes the address to open as its url argument.
 */
@ExperimentalMaterialApi
@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@ExperimentalUnitApi
@Composable
fun SetupNavGraph(modifier: Modifier = Modifier, navigationController: NavHostController, activityUtils: ActivityUtils) {
    // Home is the start destination, so it sits at the bottom of the back stack.
    NavHost(navigationController, startDestination = Screen.Home.route, modifier = modifier) {
        composable(Screen.Home.route) { MainView(navigationController) }
        composable(Screen.Downloads.route) { DownloadsScreen(navigationController, activityUtils) }
        composable(Screen.Bookmarks.route) { BookmarksScreen(navigationController) }
        composable(Screen.Settings.route) { SettingsScreen(navigationController) }
        // The url is declared as a query parameter, so this route also matches when no url is
        // given, and the argument is then null.
        composable("${Screen.WebView.route}?$URL_ARGUMENT={$URL_ARGUMENT}") { entry ->
            val model: WebViewScreenViewModel = viewModel()
            // This is null when the route was opened without a url.
            val url = entry.arguments?.getString(URL_ARGUMENT)
            // Saved with the back stack entry, so coming back to this page does not open url again.
            rememberSaveable(url) {
                url?.let { model.openUrl(it) }
                // The block returns true only so there is a value to save. The openUrl call is the
                // side effect, and keying on url runs it again only when a different address
                // arrives.
                true
            }
            WebViewScreen(navigationController, model)
        }
    }
}

fun openWebViewScreen(navController: NavController, url: String) {
    navController.navigate("${Screen.WebView.route}?$URL_ARGUMENT=${Uri.encode(url)}")
}
