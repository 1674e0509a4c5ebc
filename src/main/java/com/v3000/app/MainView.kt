/*
 * Builds the home screen inside BaseScreen: a single-line address field whose Done key passes the
 * typed text to openWebViewScreen, with the icons of WebsitesLoader's top websites below it. Each
 * icon opens its own url through the same call. Both paths end in the browser route with the text
 * as its encoded url argument. The typed text is passed on unchanged.
 */
package com.v3000.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.v3000.app.components.TopWebsitesIcons
import com.v3000.app.model.WebsitesLoader
import com.v3000.app.screens.BaseScreen

/**
 * The home screen: an address or search field and the top websites, each opening in the browser.
 */
@ExperimentalMaterial3Api
@Composable
fun MainView(navController: NavController = rememberNavController()) {
    // Held with remember rather than rememberSaveable, so the text survives recomposition but is
    // lost when this destination leaves the composition or the activity is recreated.
    var address by remember { mutableStateOf("") }
    BaseScreen(navController) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // With ImeAction.Done and the onDone handler below, the keyboard's Done key is the
            // only way this field starts navigation. An empty field is sent on as an empty url
            // argument.
            OutlinedTextField(
                value = address,
                onValueChange = { address = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                placeholder = { Text(stringResource(R.string.search_here)) },
                leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { openWebViewScreen(navController, address) }),
                singleLine = true,
                shape = MaterialTheme.shapes.large,
            )
            // A tap sends the website's url through openWebViewScreen, just as the field's Done
            // key does, so typed and tapped addresses reach the browser the same way.
            TopWebsitesIcons(WebsitesLoader.getTopWebsites()) { website ->
                openWebViewScreen(navController, website.url)
            }
        }
    }
}
