package com.dorvavo.magclonerreader.datamodel

import android.os.Parcel
import android.os.Parcelable
import com.dorvavo.magclonerbase.purchasing.SubscriptionPricing
import com.dorvavo.magclonerreader.datamodel.v5.SubsInfoAppData

/**
 * Holder of the subscription answer of a title.
 */
class GetSubscriptions {

    /**
     * The user's subscription situation for one title: the offers, the issue credits left, and
     * whether a subscription is active. [frequency] is the number of issues per year.
     */
    class GetSubscriptionsValue(val listSubsInfoAppData: ArrayList<SubsInfoAppData>? = null) : Parcelable {

        var subsRemaining: Int = 0
        var frequency: Int = 0
        private var validSubscription: Boolean = false

        val longestSubscription: SubsInfoAppData?
            get() = listSubsInfoAppData?.maxByOrNull { it.numberOfMonths }

        fun hasValidSubscription(): Boolean = validSubscription

        /** The priced offer that saves most on this issue. */
        fun getBestSubscription(pricing: SubscriptionPricing, issue: Issue): SubsInfoAppData? =
                listSubsInfoAppData?.filter { it.humanPrice != null }?.maxByOrNull { pricing.getSavingPercent(it, issue, frequency) }

        override fun describeContents() = 0

        override fun writeToParcel(p: Parcel, flags: Int) {
            p.writeTypedList(listSubsInfoAppData); p.writeInt(subsRemaining); p.writeInt(frequency)
            p.writeInt(if (validSubscription) 1 else 0)
        }

        private constructor(p: Parcel) : this(p.createTypedArrayList(SubsInfoAppData.CREATOR)) {
            subsRemaining = p.readInt(); frequency = p.readInt(); validSubscription = p.readInt() == 1
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GetSubscriptionsValue> {
                override fun createFromParcel(p: Parcel) = GetSubscriptionsValue(p)
                override fun newArray(size: Int) = arrayOfNulls<GetSubscriptionsValue>(size)
            }
        }
    }
}
