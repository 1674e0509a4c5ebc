/*
 * Declares an enum with no constants; the lone semicolon closes its empty entry list.
 */
package com.v3000.app

enum class ConfigBoolKeys {

  ;
}
