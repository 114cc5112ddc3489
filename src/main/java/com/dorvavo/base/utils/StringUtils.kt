/*
 * Small stateless text helpers that can be injected.
 */
package com.dorvavo.base.utils

import android.net.Uri
import android.text.Spanned
import androidx.core.text.HtmlCompat
import javax.inject.Inject

/** HTML and URL text helpers. */
class StringUtils @Inject constructor() {

    /**
     * A null input becomes an empty string, so the result is an empty Spanned.
     */
    fun getHtml(html: String?): Spanned = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)

    /**
     * Percent-encodes the text; for example, "a b&c" becomes "a%20b%26c".
     */
    fun uriEncode(s: String): String = Uri.encode(s)
}
