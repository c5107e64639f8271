/*
 * Holds a request's target URL, and newRequest is a factory that wraps the given string.
 */
package com.elretor.gamesdk.common.network.http

class HttpRequest(val url: String) {

  companion object {
    fun newRequest(url: String) = HttpRequest(url)
  }
}
