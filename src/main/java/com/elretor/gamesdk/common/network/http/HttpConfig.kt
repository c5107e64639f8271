/*
 * Configuration class with no state yet, created through the newConfig factory.
 */
package com.elretor.gamesdk.common.network.http

class HttpConfig {

  companion object {
    fun newConfig() = HttpConfig()
  }
}
