/*
 * Declares three enum constants whose ordinals follow declaration order, 0 through 2.
 */
package com.v3000.app

enum class ConfigStringKeys {
  KEY_WEBSITES,
  KEY_UPDATE_OPTIONS,
  KEY_APP_UPDATE_CONFIG
}
