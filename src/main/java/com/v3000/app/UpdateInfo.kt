/*
 * Gson-mapped update record holding version, title and description as exposed fields.
 */
package com.v3000.app

import com.google.gson.annotations.Expose

data class UpdateInfo(
    @Expose val version: String,
    @Expose val title: String,
    @Expose val description: String
)
