/*
 * Gson-mapped data class where the JSON key update_info fills info, alongside a list of options.
 */
package com.v3000.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AppUpdate(
  @Expose
  @SerializedName("update_info")
  val info: UpdateInfo,
  @Expose
  val options: List<UpdateOptions>
)
