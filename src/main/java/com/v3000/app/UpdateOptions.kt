/*
 * Gson-mapped update option with name and url, and imageUrl read from the image_url key.
 */
package com.v3000.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class UpdateOptions(
    @Expose val name: String,
    @Expose val url: String,
    @Expose @SerializedName("image_url") val imageUrl: String
)
