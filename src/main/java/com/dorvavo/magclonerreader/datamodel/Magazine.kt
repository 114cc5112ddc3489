/*
 * Holds one title's identity and display data, built either from an Issue or from a server
 * TitleAppData, and passed between Android components as a Parcelable. Equality and hashing use
 * only titleGuid, so two instances with the same guid but different names count as one title in
 * sets and maps. The parcel holds titleId as an int, then one five-string array whose order
 * writeToParcel and the private Parcel constructor must keep identical.
 */
package com.dorvavo.magclonerreader.datamodel

import android.os.Parcel
import android.os.Parcelable
import io.swagger.client.models.TitleAppData

/**
 * One magazine title, as listed in the store and the library.
 */
class Magazine() : BaseIssueTitle, Parcelable {

    /**
     * The sole key of equals and hashCode; any two titles without a guid hold "" and so are equal.
     */
    var titleGuid: String = ""
    var titleId: Int = 0
    var name: String? = null
    var lowCoverUrl: String? = null
    var countryCode: String? = null
    var plusLogoUrl: String? = null

    /** The title an issue belongs to. */
    constructor(issue: Issue) : this() {
        titleGuid = issue.titleGuid
        titleId = issue.titleId
        name = issue.titleName
        lowCoverUrl = issue.lowCoverUrl
        countryCode = issue.countryCode
    }

    /** A Pocketmags Plus title. */
    constructor(title: TitleAppData) : this() {
        titleGuid = title.titleGuid ?: ""
        // A missing id becomes 0, and countryCode stays null on this path.
        titleId = title.titleId?.toInt() ?: 0
        name = title.name
        lowCoverUrl = title.coverUrl
        plusLogoUrl = title.plusLogoUrl
    }

    override fun equals(other: Any?) = other is Magazine && other.titleGuid == titleGuid

    override fun hashCode() = titleGuid.hashCode()

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeInt(titleId)
        // Index order here (guid 0, name 1, cover 2, country 3, logo 4) must match the reads
        // below.
        p.writeStringArray(arrayOf(titleGuid, name, lowCoverUrl, countryCode, plusLogoUrl))
    }

    private constructor(p: Parcel) : this() {
        titleId = p.readInt()
        val s = p.createStringArray()!!
        // A null guid in the array is turned back into "" so titleGuid stays non-null.
        titleGuid = s[0] ?: ""; name = s[1]; lowCoverUrl = s[2]; countryCode = s[3]; plusLogoUrl = s[4]
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Magazine> {
            override fun createFromParcel(p: Parcel) = Magazine(p)
            override fun newArray(size: Int) = arrayOfNulls<Magazine>(size)
        }
    }
}
