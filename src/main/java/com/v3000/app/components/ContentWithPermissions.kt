/*
 * Shows content only when every listed permission is granted, using Accompanist's
 * multiple-permissions state. Until then it requests all of them together from an effect.
 */
package com.v3000.app.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.rememberMultiplePermissionsState

/**
 * Shows content once every permission is granted; until then asks for the missing ones.
 */
@OptIn(ExperimentalPermissionsApi::class)
@Composable
fun ContentWithPermissions(permissions: List<String>, content: @Composable () -> Unit) {
    val permissionsState = rememberMultiplePermissionsState(permissions)
    if (permissionsState.allPermissionsGranted) {
        content()
    } else {
        // Keyed on the state object, so the request is launched when this branch enters the
        // composition, not on every recomposition. While anything is still denied, nothing is
        // shown.
        LaunchedEffect(permissionsState) {
            permissionsState.launchMultiplePermissionRequest()
        }
    }
}
