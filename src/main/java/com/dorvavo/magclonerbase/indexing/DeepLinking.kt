package com.dorvavo.magclonerbase.indexing

import android.app.Activity
import android.net.Uri
import com.dorvavo.magclonerreader.datamodel.Magazine

/**
 * Maps deep-link URLs to a destination by their path: /read/…, /plus/…, /category/{slug},
 * /mylibrary, /login or /register, /activate, and /magazines/{title name}.
 */
object DeepLinking {

    @JvmStatic
    fun getDeepLinkLocation(url: String): DeepLinkPosition? {
        val segments = Uri.parse(url).pathSegments.map { it.lowercase() }
        return when (segments.firstOrNull()) {
            "read", "reader" -> DeepLinkPosition.READER
            "plus" -> DeepLinkPosition.PLUS_TITLE
            "category" -> DeepLinkPosition.CATEGORY
            "mylibrary", "library" -> DeepLinkPosition.MY_LIBRARY
            "login", "register" -> DeepLinkPosition.LOGIN_REGISTER
            "activate", "gift" -> DeepLinkPosition.CODE_ACTIVATION
            "magazines", "magazine" -> DeepLinkPosition.STORE_TITLE
            else -> null
        }
    }

    @JvmStatic
    fun getTitleNameForStorePage(url: String): String {
        return Uri.parse(url).pathSegments.lastOrNull() ?: ""
    }

    @JvmStatic
    fun getCategorySlugLink(url: String): String? {
        val segments = Uri.parse(url).pathSegments
        val index = segments.indexOfFirst { it.equals("category", true) }
        return if (index >= 0) segments.getOrNull(index + 1) else null
    }

    /**
     * An install referral needs the store's install-referrer service, which this build has not,
     * so no referral is ever found and the callback is not called.
     */
    @JvmStatic
    fun checkReferralLink(activity: Activity, callback: (successful: Boolean, magazine: Magazine) -> Unit) {
    }
}
