/*
 * Carries a user's consent questions from Gson-parsed JSON to a Parcel and back. Two of Gdpr's
 * fields are read from differently named JSON keys. Each class writes and reads its parcel fields
 * in one fixed order: Gdpr writes its three GdprItem values first, then two ints for the show
 * flags.
 */
package com.dorvavo.magclonerreader.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The consents a user is asked for: the store's terms, the store's marketing and the title
 * publisher's marketing, with the flags that say which marketing questions to show.
 */
class Gdpr(
        val pocketmagsTC: GdprItem = GdprItem(),
        val pocketmagsMarketing: GdprItem = GdprItem(),
        val titleMarketing: GdprItem = GdprItem(),
        @SerializedName("ShowPocketmagsMarketing") private val pmMarketing: Boolean = false,
        @SerializedName("ShowTitleMarketing") private val titleMarketingShown: Boolean = false
) : Parcelable {

    fun showPocketmagsMarketing(): Boolean = pmMarketing

    fun showTitleMarketing(): Boolean = titleMarketingShown

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        // This order must match createFromParcel exactly: the three items first, then the two
        // flags. Each item writes its fields inline, with no length or marker.
        pocketmagsTC.writeToParcel(p, flags); pocketmagsMarketing.writeToParcel(p, flags); titleMarketing.writeToParcel(p, flags)
        p.writeInt(if (pmMarketing) 1 else 0); p.writeInt(if (titleMarketingShown) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Gdpr> {
            // Kotlin evaluates constructor arguments left to right, which keeps these reads in the
            // order they were written.
            override fun createFromParcel(p: Parcel) = Gdpr(GdprItem.CREATOR.createFromParcel(p), GdprItem.CREATOR.createFromParcel(p),
                    GdprItem.CREATOR.createFromParcel(p), p.readInt() == 1, p.readInt() == 1)
            override fun newArray(size: Int) = arrayOfNulls<Gdpr>(size)
        }
    }
}

/**
 * One consent question: the server's event id for the answer and its texts.
 */
class GdprItem(
        val eventId: Int = 0,
        val shortText: String? = null,
        val description: String? = null,
        val label: String? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        // Null texts come back as null, because writeString and readString carry null.
        p.writeInt(eventId); p.writeString(shortText); p.writeString(description); p.writeString(label)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GdprItem> {
            override fun createFromParcel(p: Parcel) = GdprItem(p.readInt(), p.readString(), p.readString(), p.readString())
            override fun newArray(size: Int) = arrayOfNulls<GdprItem>(size)
        }
    }
}
