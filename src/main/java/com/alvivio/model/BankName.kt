/*
 * Holds an optional bank id and a name, and flattens them into an Android Parcel that the CREATOR
 * companion rebuilds by reading in the same order.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable

data class BankName(
    var id: Int? = null,
    var bank_name: String?=null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0/1 flag marks whether the id is present
        val id = this.id
        if (id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
        parcel.writeString(bank_name)
    }

    companion object CREATOR : Parcelable.Creator<BankName> {
        override fun createFromParcel(parcel: Parcel): BankName {
            // The flag is read first, and the id is read only when the flag is nonzero, so the
            // name is read after it just as it was written.
            val id: Int? = if (parcel.readInt() == 0) null else parcel.readInt()
            return BankName(id, parcel.readString())
        }

        override fun newArray(size: Int): Array<BankName?> {
            return arrayOfNulls(size)
        }
    }
}
