/*
 * Holds one checklist question with its answer state and makes it Parcelable so it can be passed
 * between Android components. writeToParcel writes all eleven fields in constructor order, and
 * Creator reads them back in that same order. The two must therefore change together.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable

data class ChecklistQuestion(
    val question: String = "",
    val question_type: Int,
    val dropdown_values: List<String>,
    val is_captured: Int = 0,
    var capture_image: String = "",
    var comment: String = "",
    val is_report: Int,
    var answer: String = "",
    var isTicketCreated: Boolean = false,
    var isUploaded: Boolean = true,
    var image_path: String = ""
): Parcelable {
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            this.writeString(question)
            this.writeInt(question_type)
            this.writeStringList(dropdown_values)
            this.writeInt(is_captured)
            this.writeString(capture_image)
            this.writeString(comment)
            this.writeInt(is_report)
            this.writeString(answer)
            // Booleans are stored as ints, 1 for true and 0 for false; reading treats any nonzero
            // value as true.
            this.writeInt(if (isTicketCreated) 1 else 0)
            this.writeInt(if (isUploaded) 1 else 0)
            this.writeString(image_path)
        }
    }
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<ChecklistQuestion> {
        override fun createFromParcel(parcel: Parcel): ChecklistQuestion {
            // Reads must follow writeToParcel's exact order; the !! assertions throw if a string
            // or list comes back null.
            return ChecklistQuestion(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.createStringArrayList()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ChecklistQuestion?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChecklistQuestion> = Creator()
    }
}
