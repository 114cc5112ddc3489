/*
 * Carries an article title and HTML body through a Parcel. createFromParcel reads the two strings
 * in the order writeToParcel writes them, title then body, so the two methods must change
 * together.
 */
package com.dorvavo.magclonerbase.model

import android.os.Parcel
import android.os.Parcelable

/**
 * An article teaser from an issue, with its HTML body.
 */
data class FeaturedArticle(val title: String? = null, val body: String? = null) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(title); p.writeString(body)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<FeaturedArticle> {
            override fun createFromParcel(p: Parcel) = FeaturedArticle(p.readString(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<FeaturedArticle>(size)
        }
    }
}
