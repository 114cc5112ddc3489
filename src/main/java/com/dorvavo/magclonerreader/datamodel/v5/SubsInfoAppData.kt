/*
 * Holds one subscription offer, whose price is filled by whichever store answers, through
 * setAmazonPrice or setGooglePrice. Only the Google path keeps the SkuDetails; it crosses a Parcel
 * as its original JSON and is rebuilt from it on read.
 */
package com.dorvavo.magclonerreader.datamodel.v5

import android.os.Parcel
import android.os.Parcelable
import com.amazon.device.iap.model.Product
import com.android.billingclient.api.SkuDetails

/**
 * One subscription offer of a title: its store SKU, length and, once the store answers, its price.
 */
class SubsInfoAppData() : Parcelable {

    var inAppPurchaseString: String? = null
    /**
     * Used by getNumberOfIssues with truncating integer division, e.g. 13 issues a year for 6
     * months gives 78 / 12 = 6.
     */
    var numberOfMonths: Int = 0
    var humanPrice: String? = null
    /**
     * Skipped by Gson reading; set only by setGooglePrice or the Parcel constructor.
     */
    @Transient var skuDetails: SkuDetails? = null

    /** Issues this offer buys, given the title's issues per year. */
    fun getNumberOfIssues(frequency: Int): Int = frequency * numberOfMonths / 12

    /**
     * True only for a Google offer with a non-empty trial period; unpriced and Amazon-priced
     * offers give false.
     */
    fun hasFreeTrial(): Boolean = !skuDetails?.freeTrialPeriod.isNullOrEmpty()

    fun setAmazonPrice(product: Product) {
        humanPrice = product.price
    }

    fun setGooglePrice(details: SkuDetails) {
        skuDetails = details
        humanPrice = details.price
    }

    override fun describeContents() = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(inAppPurchaseString); p.writeInt(numberOfMonths); p.writeString(humanPrice)
        // A null skuDetails is written as a null string and read back as null below.
        p.writeString(skuDetails?.originalJson)
    }

    private constructor(p: Parcel) : this() {
        inAppPurchaseString = p.readString(); numberOfMonths = p.readInt(); humanPrice = p.readString()
        skuDetails = p.readString()?.let { SkuDetails(it) }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubsInfoAppData> {
            override fun createFromParcel(p: Parcel) = SubsInfoAppData(p)
            override fun newArray(size: Int) = arrayOfNulls<SubsInfoAppData>(size)
        }
    }
}
