/*
 * Composes a bookmarks screen that shows favorite websites as a card grid, plus a button that
 * opens a dialog listing all websites, each of which can be favorited or unfavorited.
 * BookmarksScreen holds a remembered boolean that decides whether DialogAllWebsites is composed. A
 * click on a site in the grid or in the dialog calls openWebViewScreen with that site's url, and
 * the dialog clears the flag first. Site lists and favorite ids come from WebsitesLoader on each
 * composition, and a heart tap goes through WebsitesLoader.toggleFavorite with the current
 * context.
 */
package com.v3000.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.v3000.app.components.WebsitesCardsGrid
import com.v3000.app.model.Website
import com.v3000.app.model.WebsitesLoader
import com.v3000.app.screens.BaseScreen
import com.v3000.app.ui.theme.V3000Theme

// Bookmarks screen showing favorite websites and an option to browse all websites.

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun BookmarksScreen(navController: NavController) {
    // The remembered flag survives recomposition; the button sets it to true, while dismissing the
    // dialog or picking a site sets it back to false.
    val showFullListDialog = remember { mutableStateOf(false) }
    // This is read again on every recomposition of the screen, so the grid shows whatever the
    // loader returns at that moment.
    val websites = WebsitesLoader.getFavoriteWebsites()

    BaseScreen(navController, stringResource(R.string.bookmarks)) {
        LazyColumn {
            item { HtmlText(stringResource(R.string.bookmarks_help)) }

            item {
                WebsitesCardsGrid(websites)
                    { website -> openWebViewScreen(navController, website.url) }
            }

            item {
                Box(modifier = Modifier.fillMaxWidth()) {
                    Button(
                        onClick = { showFullListDialog.value = true },
                        modifier = Modifier
                            .width(200.dp)
                            .padding(20.dp)
                            .align(Alignment.Center),
                        content = { Text(stringResource(R.string.bookmarks_show_full_list)) }
                    )
                }
            }
        }
    }

    // The dialog sits outside BaseScreen and is composed only while the flag is true, so clearing
    // the flag removes it from composition.
    if (showFullListDialog.value) {
        // On selection the flag is cleared before navigating, so the dialog leaves composition on
        // the next recomposition.
        DialogAllWebsites(
            onDismiss = { showFullListDialog.value = false },
            onWebsiteClick = { website ->
                showFullListDialog.value = false
                openWebViewScreen(navController, website.url)
            }
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun DialogAllWebsites(onDismiss: () -> Unit, onWebsiteClick: (Website) -> Unit = {}) {
    val websites = WebsitesLoader.getAllWebsites()
    // The id set is read once per composition of the dialog, and each row checks membership
    // against it only to seed its button's initial state.
    val favorites = WebsitesLoader.getFavoriteIds()
    val context = LocalContext.current

    V3000Theme {
        // Back press and outside taps both call onDismiss; turning off the platform default width
        // lets the Box's fillMaxWidth, inset by 16dp, set the dialog's width.
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(dismissOnBackPress = true, dismissOnClickOutside = true, usePlatformDefaultWidth = false)
        ) {
            Box(
                modifier = Modifier.padding(16.dp).fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Surface(shape = RoundedCornerShape(16.dp), color = MaterialTheme.colorScheme.surface) {
                    LazyColumn(modifier = Modifier.padding(20.dp)) {
                        // Rows are built by index over the list, one ListItem per website.
                        items(websites.size) { index ->
                            val website = websites[index]
                            // The leading icon is loaded asynchronously by Coil from website.icon
                            // with a crossfade into a 40dp square, and the trailing heart toggles
                            // the favorite through the outer context.
                            ListItem(
                                headlineContent = { Text(website.name) },
                                modifier = Modifier.clickable { onWebsiteClick(website) },
                                leadingContent = {
                                    val context = LocalContext.current
                                    val imageRequest = ImageRequest.Builder(context).data(website.icon).crossfade(true).build()
                                    AsyncImage(model = imageRequest, contentDescription = website.name, modifier = Modifier.padding(8.dp).width(40.dp).height(40.dp))
                                },
                                trailingContent = {
                                    FavoriteButton(favorite = favorites.contains(website.id),
                                        toggle = { WebsitesLoader.toggleFavorite(context, website.id) }
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun FavoriteButton(favorite: Boolean, toggle: () -> Unit) {
    // Without a key, remember keeps the first value of favorite, so later changes to the parameter
    // do not reset the icon.
    var favoriteState by remember { mutableStateOf(favorite) }
    // Local state flips before toggle runs, so the icon changes at once: a favorite shows a red
    // filled heart, and after one tap it shows a black outline while toggle is called once.
    IconToggleButton(checked = favoriteState, onCheckedChange = { favoriteState = !favoriteState; toggle() } ) {
        val tint = if (favoriteState) Color.Red else Color.Black
        Icon(if (favoriteState) Icons.Filled.Favorite else Icons.Default.FavoriteBorder, contentDescription = "Toggle favorite", modifier = Modifier.padding(8.dp), tint = tint)
    }
}
