/*
 * Wraps content in MaterialTheme with a fixed light colour scheme read from colour resources.
 * There is no dark or dynamic variant.
 */
package com.v3000.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.v3000.app.R

/**
 * The app's MaterialTheme, coloured from R.color.
 */
@Composable
fun V3000Theme(content: @Composable () -> Unit) {
    // Roles not listed here keep lightColorScheme's defaults. colorResource resolves through the
    // current context, so resource qualifiers still decide the actual values.
    val colorScheme = lightColorScheme(
        primary = colorResource(R.color.purple_500),
        onPrimary = colorResource(R.color.white),
        primaryContainer = colorResource(R.color.purple_200),
        onPrimaryContainer = colorResource(R.color.black),
        secondary = colorResource(R.color.teal_700),
        onSecondary = colorResource(R.color.white),
        tertiary = colorResource(R.color.teal_200),
        onTertiary = colorResource(R.color.black),
        background = colorResource(R.color.white),
        onBackground = colorResource(R.color.black),
        surface = colorResource(R.color.white),
        onSurface = colorResource(R.color.black),
    )
    // Everything drawn inside reads these colours through MaterialTheme.colorScheme.
    MaterialTheme(colorScheme = colorScheme, content = content)
}
