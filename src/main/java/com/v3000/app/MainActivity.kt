package com.v3000.app

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.v3000.app.ui.theme.V3000Theme

/**
 * Studio preview of MainView inside the app theme, drawn with a background.
 */
@ExperimentalMaterial3Api
@Preview(showBackground = true)
@Composable
fun DefaultPreview() {
    V3000Theme {
        MainView()
    }
}
