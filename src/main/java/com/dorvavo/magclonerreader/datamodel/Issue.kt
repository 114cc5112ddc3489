/*
 * Holds one issue's store and reading data and passes it between screens as a Parcelable. An issue
 * can be built empty and filled field by field, or built from a Plus API record. Its price comes
 * from either store's product details. Equality and hash code use only id, so two copies with
 * different field values count as the same issue.
 */
package com.dorvavo.magclonerreader.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.amazon.device.iap.model.Product
import com.android.billingclient.api.SkuDetails
import io.swagger.client.models.IssueAppData

/**
 * One magazine issue: ownership, edition flags, covers and the store price.
 */
class Issue() : BaseIssueTitle, Parcelable {

    var id: Int = 0
    var guid: String = ""
    var titleId: Int = 0
    var titleGuid: String = ""
    var name: String? = null
    var titleName: String? = null
    var issueSynopsis: String? = null
    var lowCoverUrl: String = ""
    var midCoverUrl: String? = null
    var numberOfPages: Int = 0
    var countryCode: String? = null
    var contentSubCategoryName: String? = null
    var amazonSku: String? = null
    var androidInAppPurchaseString: String? = null
    var humanPrice: String? = null
    var isOwned: Boolean = false
    var isFree: Boolean = false
    var isSpecial: Boolean = false
    var isCustom: Boolean = false
    var isCustomOnly: Boolean = false
    var isPlus: Boolean = false
    var hasEPub: Boolean = false
    var lastReadTime: Long = 0

    /** A Plus issue; Plus issues are read through the subscription, so they count as owned. */
    constructor(issue: IssueAppData) : this() {
        // Missing numbers become 0, and missing guids or cover URL become empty text. Fields not
        // set here keep their defaults, so humanPrice stays null.
        id = issue.id ?: 0
        guid = issue.issueGuid ?: ""
        titleId = issue.titleId ?: 0
        titleGuid = issue.titleGuid ?: ""
        name = issue.name
        titleName = issue.titleName
        lowCoverUrl = issue.coverUrl ?: ""
        hasEPub = issue.hasEPub ?: false
        numberOfPages = issue.numberOfPages ?: 0
        isPlus = true
        isOwned = true
    }

    fun setAmazonPrice(product: Product) {
        humanPrice = product.price
    }

    fun setGooglePrice(skuDetails: SkuDetails) {
        humanPrice = skuDetails.price
    }

    /**
     * Two issues that both still have id 0 compare equal.
     */
    override fun equals(other: Any?) = other is Issue && other.id == id

    override fun hashCode() = id

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        // Write order is three ints, one long, a twelve-entry string array and then a seven-entry
        // boolean array. The private Parcel constructor reads in the same order and by array
        // index, so adding a field means changing both sides and their indices together.
        p.writeInt(id); p.writeInt(titleId); p.writeInt(numberOfPages)
        p.writeLong(lastReadTime)
        p.writeStringArray(arrayOf(guid, titleGuid, name, titleName, issueSynopsis, lowCoverUrl, midCoverUrl,
                countryCode, contentSubCategoryName, amazonSku, androidInAppPurchaseString, humanPrice))
        p.writeBooleanArray(booleanArrayOf(isOwned, isFree, isSpecial, isCustom, isCustomOnly, isPlus, hasEPub))
    }

    private constructor(p: Parcel) : this() {
        id = p.readInt(); titleId = p.readInt(); numberOfPages = p.readInt()
        lastReadTime = p.readLong()
        val s = p.createStringArray()!!
        // Null guids and a null cover URL become empty text again, so these properties stay
        // non-null.
        guid = s[0] ?: ""; titleGuid = s[1] ?: ""; name = s[2]; titleName = s[3]; issueSynopsis = s[4]; lowCoverUrl = s[5] ?: ""
        midCoverUrl = s[6]; countryCode = s[7]; contentSubCategoryName = s[8]
        amazonSku = s[9]; androidInAppPurchaseString = s[10]; humanPrice = s[11]
        val b = p.createBooleanArray()!!
        isOwned = b[0]; isFree = b[1]; isSpecial = b[2]; isCustom = b[3]; isCustomOnly = b[4]; isPlus = b[5]; hasEPub = b[6]
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Issue> {
            override fun createFromParcel(p: Parcel) = Issue(p)
            override fun newArray(size: Int) = arrayOfNulls<Issue>(size)
        }
    }
}
