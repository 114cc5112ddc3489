package com.dorvavo.magclonerreader.datamodel

import android.graphics.Color
import com.google.gson.annotations.SerializedName

/**
 * The server-driven layout and branding of a title's store page, and the app switches the server
 * sends with it. Colours come as "#RRGGBB" texts.
 */
class HomeLayout {

    @SerializedName("ButtonColour") private val buttonColourText: String? = null
    @SerializedName("TitleColour") private val titleColourText: String? = null
    val AppLogoURL: String? = null
    val ShowFeaturedArticles: Boolean = false
    val SpecialSection: Boolean = false
    val ShowMoreFromUs: Boolean = false
    @SerializedName("ForceAPILogin") val isForceAPILogin: Boolean = false
    private val ActiveApiSubscription: Boolean = false
    val ShowRestore: Boolean = false
    val ShowVoucher: Boolean = false
    val ShowWelcomeScreen: Boolean = false

    val buttonColour: Int
        get() = colour(buttonColourText, Color.WHITE)

    val titleColour: Int
        get() = colour(titleColourText, Color.BLACK)

    fun hasActiveApiSubscription(): Boolean = ActiveApiSubscription

    private fun colour(text: String?, default: Int) =
            try { if (text == null) default else Color.parseColor(text) } catch (e: IllegalArgumentException) { default }
}
