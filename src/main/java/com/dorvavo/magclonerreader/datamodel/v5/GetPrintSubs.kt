package com.dorvavo.magclonerreader.datamodel.v5

import android.os.Parcel
import android.os.Parcelable

/**
 * Holder of the print-subscription answer of a title.
 */
class GetPrintSubs {

    /** Whether the title sells print subscriptions that unlock the digital issues. */
    class PrintSubsData(val HasPrintSubscription: Boolean = false) : Parcelable {

        override fun describeContents() = 0

        override fun writeToParcel(p: Parcel, flags: Int) = p.writeInt(if (HasPrintSubscription) 1 else 0)

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<PrintSubsData> {
                override fun createFromParcel(p: Parcel) = PrintSubsData(p.readInt() == 1)
                override fun newArray(size: Int) = arrayOfNulls<PrintSubsData>(size)
            }
        }
    }
}
