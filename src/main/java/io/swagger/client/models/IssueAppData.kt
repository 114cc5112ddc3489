/*
 * Lets one issue of a Plus title be written to and rebuilt from a Parcel. writeToParcel and
 * createFromParcel must handle the nine fields in the same order, so adding a field means changing
 * both.
 */
package io.swagger.client.models

import android.os.Parcel
import android.os.Parcelable

/** An issue of a Plus title, as the Plus API returns it. */
class IssueAppData(
    var id: Int? = null,
    var issueGuid: String? = null,
    var titleId: Int? = null,
    var titleGuid: String? = null,
    var titleName: String? = null,
    var name: String? = null,
    var coverUrl: String? = null,
    var hasEPub: Boolean? = null,
    var numberOfPages: Int? = null
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Nullable Int and Boolean fields go through writeValue, which records a type tag so that
        // null survives the round trip. writeString also keeps null strings.
        dest.writeValue(id)
        dest.writeString(issueGuid)
        dest.writeValue(titleId)
        dest.writeString(titleGuid)
        dest.writeString(titleName)
        dest.writeString(name)
        dest.writeString(coverUrl)
        dest.writeValue(hasEPub)
        dest.writeValue(numberOfPages)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<IssueAppData> {
        override fun createFromParcel(source: Parcel): IssueAppData {
            // readValue needs a class loader. The boxed values are cast back to the nullable types
            // in the constructor's order.
            val loader = IssueAppData::class.java.classLoader
            return IssueAppData(
                source.readValue(loader) as Int?,
                source.readString(),
                source.readValue(loader) as Int?,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readValue(loader) as Boolean?,
                source.readValue(loader) as Int?
            )
        }

        override fun newArray(size: Int): Array<IssueAppData?> = arrayOfNulls(size)
    }
}
