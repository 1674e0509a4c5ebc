/*
 * Renders a browser screen with an address field, an overflow menu, a download button and an
 * embedded WebView, all driven by one WebViewScreenViewModel. Its state, navigator and clients are
 * shared by the address bar, the menu actions and the WebView. Typing only edits
 * model.textFieldValue, and navigation starts when the keyboard's Done action calls model.openUrl.
 * The download button gives the page URL to a remembered YtDLDownloadViewModel and opens
 * YtDLDownloadDialog. The option picked there is handed to DownloadDialog, so the two dialogs run
 * one after the other, tracked by two remembered state holders.
 */
package com.v3000.app

import android.content.Context
import android.util.Log
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockOpen
import androidx.compose.material.icons.outlined.ArrowBack
import androidx.compose.material.icons.outlined.ArrowForward
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.DownloadDone
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.accompanist.web.LoadingState
import com.google.accompanist.web.WebView
import com.v3000.app.components.Action
import com.v3000.app.components.DownloadsIcon
import com.v3000.app.components.IconDropDownMenu
import com.v3000.app.components.MenuItemData
import com.v3000.app.dialogs.DownloadDialog
import com.v3000.app.dialogs.YtDLDownloadDialog
import com.v3000.app.dialogs.YtDLDownloadViewModel
import com.v3000.app.downloads.DownloadOption
import com.v3000.app.screens.Screen
import com.v3000.app.youtubedl.YtDLUtils
import java.net.MalformedURLException
import java.net.URL

@ExperimentalMaterial3Api
@ExperimentalComposeUiApi
@Composable
fun WebViewScreen(navController: NavController, model:WebViewScreenViewModel) {
    // The context is used for the menu labels, for Utils.shareUrl and for ytDownloadModel.setURL.
    val context = LocalContext.current
    val menuItemsList = getMenuItemsList(context)
    // This flag shows YtDLDownloadDialog while true; remember keeps it across recompositions of
    // this screen.
    val openDownloadDialog = remember {  mutableStateOf(false) }
    // Null means no confirmation dialog is shown. The value is set only by the YtDLDownloadDialog
    // callback and cleared only by the DownloadDialog callback.
    val openDownloadConfirmDialog : MutableState<DownloadOption?> = remember {  mutableStateOf(null) }

    // The model is remembered so the same instance survives recompositions; each press of the
    // download button calls setURL on it again with the page URL of that moment.
    val ytDownloadModel = remember { YtDLDownloadViewModel() }
    // The download button appears only when the current URL is non-empty and
    // YtDLUtils.couldDownload accepts it; java.net.URL throws on an empty string and on schemes it
    // does not know, such as about: and data:, which offer no download.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        OutlinedTextField(
                            value = model.textFieldValue,
                            onValueChange = { newTextFieldValue ->
                                model.textFieldValue = newTextFieldValue
                            },
                            modifier = Modifier
                                .weight(9f)
                                .height(54.dp),
                            textStyle = TextStyle(
                                fontSize = 16.sp,
                            ),
                            leadingIcon = {
                                if ((model.state.content.getCurrentUrl()
                                        ?: "").startsWith("https://")
                                ) Icon(
                                    imageVector = Icons.Default.Lock,
                                    contentDescription = "Secure", tint = Color(0xFF008000)
                                )
                                else Icon(
                                    imageVector = Icons.Default.LockOpen,
                                    contentDescription = "Insecure"
                                ) },
                            trailingIcon = { IconButton(onClick = { model.textFieldValue = "" }) {
                                // Clearing empties only the typed text; the loaded page and its
                                // URL stay as they are.
                                Icon(Icons.Default.Clear, contentDescription = stringResource(R.string.clear))
                                } },
                            isError = false,
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.None,
                                autoCorrect = false,
                                keyboardType = KeyboardType.Uri,
                                imeAction = ImeAction.Done,
                            ),
                            keyboardActions = KeyboardActions(
                                onDone = {
                                    model.openUrl(model.textFieldValue)
                                }),
                            singleLine = true,
                            maxLines = 1,
                            shape = MaterialTheme.shapes.large,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = {
                        navController.popBackStack()
                    }) {
                        // This back arrow pops the app's navigation stack and leaves the screen,
                        // while the menu's Back action steps through the WebView's own history.
                        Icon(Icons.Outlined.ArrowBack, contentDescription = stringResource(R.string.back))
                    }
                },
                actions = {
                    DownloadsIcon(navController)
                    IconDropDownMenu(menuItemsList,
                        onMenuAction = { action ->
                            when (action) {
                                // Downloads, History and Settings move to other app routes through
                                // navController. Back, Forward and Reload act on the page through
                                // model.navigator, and any other action is only logged.
                                Action.OpenDownloads ->
                                    navController.navigate(Screen.Downloads.route)
                                Action.Back ->
                                    model.navigator.navigateBack()
                                Action.Forward ->
                                    model.navigator.navigateForward()
                                Action.Reload ->
                                    model.navigator.reload()
                                Action.OpenHistory ->
                                    navController.navigate(Screen.History.route)
                                Action.OpenSettings ->
                                    navController.navigate(Screen.Settings.route)
                                // When the WebView reports no URL, Utils.shareUrl receives an
                                // empty string.
                                Action.Share ->
                                    Utils.shareUrl(context, model.state.content.getCurrentUrl() ?: "")
                                else -> Log.d("WebViewScreen", "Unknown action: $action")
                            }
                        })
                }
            )
        }
        ,
        floatingActionButton = {
            val currentURL = model.state.content.getCurrentUrl() ?: ""
            if (currentURL.isNotEmpty()
                && try { YtDLUtils.couldDownload(URL(currentURL)) } catch (e: MalformedURLException) { false })
                ExtendedFloatingActionButton(
                    onClick = { openDownloadDialog.value = true
                                ytDownloadModel.setURL(context, URL(currentURL))
                        }, containerColor = Color.Red,
                    shape = MaterialTheme.shapes.large,
                    elevation = FloatingActionButtonDefaults.elevation(3.dp, 3.dp, 3.dp),
                    modifier = Modifier.border(BorderStroke(1.dp, Color.White), MaterialTheme.shapes.large)
                )
                {
                    // The content description is null because the Text label next to the icon
                    // already names the button.
                    Icon(Icons.Outlined.Download, contentDescription = null, tint = Color.White)
                    Text(stringResource(R.string.download), color = Color.White)
                }
        }
        ,
        content = {
            Box(modifier = Modifier.padding(it), contentAlignment = Alignment.TopStart) {
                // A top-aligned column keeps the progress bar above the page and lets the WebView
                // take the space below it.
                Column( verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start) {

                    // The bar exists only while loading, so the page moves up once loading ends.
                    // The explicit cast below is needed because Kotlin does not smart-cast a
                    // property read through another object.
                    if (model.state.loadingState is LoadingState.Loading) {
                        LinearProgressIndicator(
                            progress = (model.state.loadingState as LoadingState.Loading).progress,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // The WebView and the address bar use the same model.state, so the lock icon,
                    // the download button and the progress bar all follow this view's loading and
                    // URL. weight(1f) gives it the rest of the column's height. JavaScript is
                    // turned on in onCreated, when the view is built.
                    WebView(
                        state = model.state,
                        modifier = Modifier.weight(1f),
                        navigator = model.navigator,
                        onCreated = { webView ->
                            webView.settings.javaScriptEnabled = true
                        },
                        client = model.webClient,
                        chromeClient = model.chromeClient
                    )
                }
            }

            if (openDownloadDialog.value)
            {
                // Picking an option hides this dialog and stores the option in the same callback,
                // so on the next composition DownloadDialog takes its place.
                YtDLDownloadDialog(ytDownloadModel) { downloadOption ->
                    openDownloadDialog.value = false
                    openDownloadConfirmDialog.value = downloadOption
                }
            }
            openDownloadConfirmDialog.value?.let { downloadOption ->
                DownloadDialog(downloadOption) {
                    // Resetting to null removes DownloadDialog; a new one can appear only after
                    // another pass through YtDLDownloadDialog.
                    openDownloadConfirmDialog.value = null
                }
            }

        }
    )
}

/**
 * Called from the composable without remember, so the list and its localized labels are rebuilt on
 * each recomposition. OpenHistory is handled in WebViewScreen but is not added here.
 */
private fun getMenuItemsList(context: Context): ArrayList<MenuItemData> {
    // A new list is built on each call, with its labels read from string resources through the
    // given context.
    val menuList = ArrayList<MenuItemData>()
    // Reload, Back and Forward come first; the menu handler routes all three to model.navigator,
    // so they act on the page and not on the app's screens.
    menuList.add(MenuItemData(  Action.Reload,
        context.getString(R.string.reload),
        Icons.Outlined.Refresh
    ))
    menuList.add(MenuItemData(  Action.Back,
        context.getString(R.string.back),
        Icons.Outlined.ArrowBack
    ))
    menuList.add(MenuItemData(  Action.Forward,
        context.getString(R.string.forward),
        Icons.Outlined.ArrowForward
    ))
    // Share sends the page's current URL, not the text typed in the address field.
    menuList.add(MenuItemData(  Action.Share,
        context.getString(R.string.share),
        Icons.Outlined.Share
    ))
    // The Downloads entry opens the same route as the downloads screen, next to the DownloadsIcon
    // shown in the top bar.
    menuList.add(MenuItemData(  Action.OpenDownloads,
        context.getString(R.string.downloads),
        Icons.Outlined.DownloadDone
    ))
    menuList.add(MenuItemData(  Action.OpenSettings,
        context.getString(R.string.settings),
        Icons.Outlined.Settings
    ))
    // Six entries are returned, one for each action handled here except OpenHistory.
    return menuList
}
