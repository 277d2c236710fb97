/*
 * Holds one checklist assignment for a site and sub-location, with its questions and schedule
 * strings, and makes it Parcelable so it can be passed between Android components. writeToParcel
 * and the private Parcel constructor must handle fields in the same order. The question list
 * travels as a count followed by each ChecklistQuestion's own parcel form.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable

data class ChecklistResponse(
        val id: Int,
        val site_id: Int,
        val site_name: String,
        val site_code: String,
        val sub_location_id: Int,
        val sub_location_name: String,
        val checklist_id: Int,
        val checklist_name: String,
        val checklist_type: Int,
        val question_data: List<ChecklistQuestion>,
        val frequency: Int,
        val start_date: String,
        val start_time: String,
        val end_time: String,
        val date: String,
        var last_submited: String? = null): Parcelable {

    /**
     * Parcelable needs this CREATOR to rebuild instances; newArray returns an array of the given
     * size filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<ChecklistResponse> {
        override fun createFromParcel(parcel: Parcel): ChecklistResponse {
            return ChecklistResponse(parcel)
        }

        override fun newArray(size: Int): Array<ChecklistResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them, so a change to one must be made
     * in the other too. The !! on each string makes a null there throw, so only last_submited may
     * come back null.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        ArrayList<ChecklistQuestion>().apply {
            // Reads the count first and then that many questions, so a count of 0 gives an empty
            // list.
            repeat(parcel.readInt()) {
                add(ChecklistQuestion.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(site_id)
        dest.writeString(site_name)
        dest.writeString(site_code)
        dest.writeInt(sub_location_id)
        dest.writeString(sub_location_name)
        dest.writeInt(checklist_id)
        dest.writeString(checklist_name)
        dest.writeInt(checklist_type)
        // Writing the size first tells the reader how many items follow: three questions are
        // written as 3 and then three question records.
        dest.writeInt(question_data.size)
        question_data.forEach {
            it.writeToParcel(dest, flags)
        }
        dest.writeInt(frequency)
        dest.writeString(start_date)
        dest.writeString(start_time)
        dest.writeString(end_time)
        dest.writeString(date)
        dest.writeString(last_submited)
    }
}
