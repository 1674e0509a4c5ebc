/*
 * Builds a shared Compose screen shell: a Scaffold whose top bar holds a menu button, a title and
 * a downloads shortcut, plus a snackbar host, an optional floating action button and the caller's
 * content. BaseScreen creates one DrawerState and passes it to CommonDrawer, so the menu button
 * opens the same drawer whose items navigate and then close it. Both functions read the
 * NavController's current route, falling back to the home route when there is no destination.
 * BaseScreen uses that route to choose its top-bar icon, and CommonDrawer uses it to choose which
 * item starts highlighted.
 */
package com.v3000.app.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bookmark
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DismissibleDrawerSheet
import androidx.compose.material3.DismissibleNavigationDrawer
import androidx.compose.material3.DrawerState
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.v3000.app.R
import com.v3000.app.components.DownloadsIcon
import kotlinx.coroutines.launch

/**
 * The title defaults to the app name resource. The content is wrapped in a Box padded by the
 * Scaffold's inner padding, which keeps it clear of the top bar.
 */
@Composable
@ExperimentalMaterial3Api
fun BaseScreen(navController: NavController,
               title: String = stringResource(id = R.string.app_name),
               floatingActionButton: @Composable () -> Unit = { },
               content: @Composable () -> Unit) {

    // The drawer starts closed. This exact state object is handed to CommonDrawer, so an open()
    // here and a close() there act on the same drawer.
    val drawerState: DrawerState = rememberDrawerState(DrawerValue.Closed)
    // It is remembered so the host survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }
    // The route is read once per recomposition. A null destination, such as before the graph has
    // one, counts as Home.
    val currentRoute = navController.currentDestination?.route ?: Screen.Home.route
    val coroutineScope = rememberCoroutineScope()

    Scaffold(topBar = {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // drawerState.open() is a suspending animation and can't run in onClick directly, so
            // it is launched in the composition's coroutine scope.
            IconButton(
                onClick = {
                    coroutineScope.launch {
                        drawerState.open()
                    }
                },
                content = {
                    Icon(Icons.Default.Menu, contentDescription = "Menu")
                }
            )
            Text(
                modifier = Modifier
                    .padding(8.dp)
                    .align(Alignment.CenterVertically),
                text = title, style = MaterialTheme.typography.titleLarge
            )
            // On the downloads screen the shortcut is hidden. The 48dp placeholder keeps three
            // children in the SpaceBetween row, so the title stays in the same place on every
            // screen.
            if (currentRoute != Screen.Downloads.route) {
                DownloadsIcon(navController)
            } else {
                // Empty space the size of the downloads icon
                Box(modifier = Modifier.size(48.dp)) { }
            }
        }
    }, snackbarHost = {
        SnackbarHost(snackbarHostState)
    },
        floatingActionButton = floatingActionButton,
        content = { innerPadding ->
            Box(
                modifier = Modifier.padding(innerPadding),
                content = { content() }
            )
        }
    )
    CommonDrawer(drawerState = drawerState, navController = navController)
}

@ExperimentalMaterial3Api
@Composable
fun CommonDrawer(
    drawerState: DrawerState,
    navController: NavController) {
    // This scope is separate from BaseScreen's. It is used for close(), which also suspends.
    val coroutineScope = rememberCoroutineScope()
    // The list order is the drawer order. items[0], Home, is the fallback selection.
    val items = listOf(
        DrawerItem(
                stringResource(id = R.string.home),
                icon = Icons.Filled.Home,
                route = Screen.Home.route
        ),
        DrawerItem(
            stringResource(id = R.string.downloads),
            icon = Icons.Filled.DownloadDone,
            route = Screen.Downloads.route
        ),
        DrawerItem(
            stringResource(id = R.string.bookmarks),
            icon = Icons.Filled.Bookmark,
            route = Screen.Bookmarks.route
        )
    )
    val route = navController.currentDestination?.route ?: Screen.Home.route
    // With no remember keys, the selection is computed only on first composition. After that it
    // changes only through clicks in this drawer. For example, if the route is Bookmarks, the
    // third item starts selected, and an unknown route selects Home.
    val selectedItem = remember { mutableStateOf(items.firstOrNull {it.route == route} ?: items[0]) }
    // The handler is active only while the drawer is open. A back press then closes the drawer
    // instead of popping the navigation stack.
    BackHandler(enabled = drawerState.isOpen) {
        coroutineScope.launch { drawerState.close() }
    }
    DismissibleNavigationDrawer(
        drawerContent = {
            DismissibleDrawerSheet {
                Text(text = stringResource(id = R.string.app_name),
                    modifier = Modifier.padding(28.dp),
                    fontSize = 24.sp,
                    style = MaterialTheme.typography.titleLarge)
                Spacer(Modifier.height(12.dp))
                items.forEach {
                    val isItemSelected = it == selectedItem.value
                    NavigationDrawerItem(label = { Text(it.title) },
                        selected = isItemSelected,
                        onClick = {
                            coroutineScope.launch {
                                // The close is launched and not awaited. Selection and navigation
                                // happen immediately while the drawer animates shut.
                                drawerState.close()
                            }
                            selectedItem.value = it
                            navController.navigate(it.route) {
                                // Home and everything above it are popped before pushing. For
                                // example, going from Home to Bookmarks leaves Bookmarks alone on
                                // the stack, so Back then leaves the graph instead of returning to
                                // Home.
                                popUpTo(Screen.Home.route) {
                                    inclusive = true
                                }
                                // This avoids stacking a second copy when the chosen route is
                                // already on top.
                                launchSingleTop = true
                            }
                        },
                        modifier = Modifier.padding(horizontal = 12.dp),
                        icon = {
                            Icon(it.icon, contentDescription = null)
                        }
                    )
                }
            }
        },
        drawerState = drawerState,
        content = {
            if (drawerState.isOpen) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally) {
                }
            }
        })
}
