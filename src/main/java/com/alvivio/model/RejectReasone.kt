/*
 * Carries an optional id and reason name across Android Parcels; writeToParcel and
 * Creator.createFromParcel must agree on field order.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable

data class RejectReasone(
        var id: Int?=null,
        var reason_name:String? = null
):Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RejectReasone> = Creator()
    }

    class Creator : Parcelable.Creator<RejectReasone>{

        override fun createFromParcel(source: Parcel): RejectReasone {
            // A leading 0 marks a null id; otherwise the id value follows
            return RejectReasone(
                    if (source.readInt() == 0) null else source.readInt(),
                    source.readString()
            )
        }

        override fun newArray(size: Int): Array<RejectReasone?> {
            return arrayOfNulls(size)
        }

    }

    /**
     * No file descriptors are written, so no special content flags.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {

        // The local copy lets the null check smart-cast the mutable property to Int.
        val id = id
        if (id == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(id)
        }
        // Written after the id so it lines up with the readString call in createFromParcel.
        dest.writeString(reason_name)

    }
}
