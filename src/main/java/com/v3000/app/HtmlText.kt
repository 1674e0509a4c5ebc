package com.v3000.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.fromHtml
import androidx.compose.ui.unit.dp

/**
 * Shows HTML text (bold, italic, links) as formatted text.
 */
@Composable
fun HtmlText(text: String) {
    Text(AnnotatedString.fromHtml(text), Modifier.padding(16.dp))
}
