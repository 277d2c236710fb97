/*
 * Designation record with nullable id, name and code, which Android can pass between components
 * inside a Parcel.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable

data class GetDesignation(
    var id: Int? = null,
    var name: String? = null,
    var designation_code: String? = null
) : Parcelable

{
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A leading 0 marks a missing id; otherwise 1 is written before the id itself
        parcel.writeInt(if (id == null) 0 else {
            parcel.writeInt(1)
            id!!
        })
        parcel.writeString(name)
        parcel.writeString(designation_code)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GetDesignation> {
        /**
         * Reads in writeToParcel's order: a flag int, then the id only when the flag is nonzero,
         * then name and code.
         */
        override fun createFromParcel(parcel: Parcel): GetDesignation {
            return GetDesignation(
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GetDesignation?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so Android can find the creator when rebuilding objects from a
         * Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GetDesignation> = Creator()
    }
}
