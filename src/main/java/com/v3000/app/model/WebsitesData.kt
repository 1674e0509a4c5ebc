/*
 * Parsed catalog together with its default-favorite and top ID sets.
 */
package com.v3000.app.model

internal data class WebsitesData(
    val allWebsites: List<Website>,
    val defaultFavoritesIds: Set<String>,
    val topWebsitesIds: Set<String>
)
