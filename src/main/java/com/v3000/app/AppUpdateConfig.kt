package com.v3000.app

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The JSON key version_lower_than fills versionLowerThan, which App compares against
 * BuildConfig.VERSION_CODE.
 */
data class AppUpdateConfig(
  @Expose
  val active: Boolean,
  @Expose
  @SerializedName("version_lower_than")
  val versionLowerThan: Int,
  @Expose
  val dismissible: Boolean
)
