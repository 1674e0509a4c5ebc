/*
 * Keeps the state for an in-app browser screen built on Accompanist's WebView: the WebViewState
 * whose content is replaced to navigate, the address-bar text backed by Compose state, a navigator
 * tied to viewModelScope, and the view and chrome clients. Both openUrl and onPageStarted write
 * textFieldValue, so the address bar follows user entry as well as page loads. The view client
 * takes over main-frame navigations and reloads them with edited headers.
 */
package com.v3000.app

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.accompanist.web.AccompanistWebChromeClient
import com.google.accompanist.web.AccompanistWebViewClient
import com.google.accompanist.web.WebContent
import com.google.accompanist.web.WebViewNavigator
import com.google.accompanist.web.WebViewState
import okhttp3.OkHttpClient

class WebViewScreenViewModel : ViewModel() {

    val TAG: String = "WebViewScreenViewModel"

    val state: WebViewState = WebViewState(
        WebContent.Url("about:blank")
    )

    /**
     * Seeded from the initial content, so the address bar starts as about:blank.
     */
    private val textFieldValueState = mutableStateOf(state.content.getCurrentUrl() ?: "")
    var textFieldValue: String
        get() = textFieldValueState.value
        set(value) {
            textFieldValueState.value = value
        }
    fun openUrl(newUrl: String) {
        // Text that is not a valid URL becomes a search, so "cats dogs" loads the search page with
        // q=cats%20dogs, and "example.com" without a scheme is searched too.
        val url = if (URLUtil.isValidUrl(newUrl)) newUrl else "https://www.google.com/search?q=${Uri.encode(newUrl)}"
        state.content = WebContent.Url(url)
        textFieldValue = url
    }

    val okClient = OkHttpClient()

    val webClient = object : AccompanistWebViewClient() {
        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.d(TAG, "Page started loading for $url")
            // Shows the URL actually loading, which can differ from what openUrl set, for example
            // after a redirect.
            textFieldValue = url ?: ""
        }
        override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
            return super.shouldInterceptRequest(view, request)
        }
        // A subframe navigates in its own frame (false). Every other navigation is consumed here by
        // returning true: a web address is reloaded through loadUrl with its own headers, and a
        // null request or another scheme, such as mailto:, is dropped.
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request != null && !request.isForMainFrame) return false

            if (request != null && URLUtil.isValidUrl(request.url.toString())) {
                val headers = request.requestHeaders

                Log.d(TAG, "shouldOverrideUrlLoading: headers: $headers")

                // Blank out the X-Requested-With header before reloading the request
                headers?.put("X-Requested-With", "-")

                view?.loadUrl(request.url.toString(), headers)
            }

            return true
        }
    }

    /**
     * Navigation events sent through the navigator are handled in viewModelScope and stop when the
     * view model is cleared.
     */
    val navigator = WebViewNavigator(viewModelScope)

    val chromeClient = object : AccompanistWebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            Log.d(TAG, "onConsoleMessage: ${consoleMessage?.message()}")
            return super.onConsoleMessage(consoleMessage)
        }
    }

    init {
        Log.d(TAG, "init view model: ")
    }
}
