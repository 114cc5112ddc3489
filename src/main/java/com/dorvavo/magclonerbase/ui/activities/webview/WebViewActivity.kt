/*
 * Shows a single URL in a WebView with JavaScript on and a plain WebViewClient. The URL arrives as
 * an intent extra. show sets it for plain browsing. showPrintSubscription builds the
 * print-subscriber login address from the base URL and starts the activity for a result on a
 * fragment. Back steps through the page history first and only closes the activity, reporting
 * RESULT_OK, once no history is left.
 */
package com.dorvavo.magclonerbase.ui.activities.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dorvavo.magclonerbase.R
import com.dorvavo.magclonerreader.datamodel.Magazine
import com.dorvavo.magclonerreader.utils.AppInfo

/** An in-app browser; also hosts the print-subscriber login page of the store server. */
class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        val webView = findViewById<WebView>(R.id.webview_content)
        webView.settings.javaScriptEnabled = true
        // A default client keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onBackPressed() {
        val webView = findViewById<WebView>(R.id.webview_content)
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            // The result is OK whenever the user backs out, whatever happened on the page, so a
            // caller cannot tell a completed login from a cancelled one by the code alone.
            setResult(RESULT_OK)
            super.onBackPressed()
        }
    }

    companion object {
        private const val EXTRA_URL = "url"
        /** The server's print-subscriber login page. */
        const val PRINT_SUBSCRIPTION_PATH = "printsubscription/login"

        @JvmStatic
        fun show(activity: Context?, url: String) {
            activity?.startActivity(Intent(activity, WebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }

        @JvmStatic
        fun showPrintSubscription(context: Context, fragment: Fragment, magazine: Magazine, requestCode: Int, userGuid: String?) {
            // The path is appended directly to getBaseUrl, so the base must end with a slash to
            // form a valid path. Uri.Builder encodes both query values.
            val url = Uri.parse(AppInfo(context.resources).getBaseUrl() + PRINT_SUBSCRIPTION_PATH).buildUpon()
                    .appendQueryParameter("titleGuid", magazine.titleGuid)
                    .appendQueryParameter("userGuid", userGuid ?: "")
                    .build().toString()
            // Started through the fragment so the result reaches that fragment's onActivityResult
            // with the given requestCode.
            fragment.startActivityForResult(Intent(context, WebViewActivity::class.java).putExtra(EXTRA_URL, url), requestCode)
        }
    }
}
