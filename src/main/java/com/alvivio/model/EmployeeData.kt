/*
 * Holds one employee record (identity, contact, bank, address, image and audit fields) and
 * converts it to and from an Android Parcel. writeToParcel writes the fields in declaration order,
 * and the secondary Parcel constructor, reached through CREATOR.createFromParcel, reads them back
 * in that same order. A Parcel carries no field names, so the two sequences must stay in lockstep.
 * Nested BankName, RejectReasone, SiteCode and GetDesignation objects write themselves into the
 * same parcel at their positions between the scalar values.
 */
package com.alvivio.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator

/**
 * Being a data class, equals, hashCode and copy cover every constructor property. The nested
 * objects default to fresh empty instances rather than null, so a default-built record writes
 * presence flag 1 for each of them.
 */
data class EmployeeData(
    var id: Int? = null,
    var employee_name: String? = null,
    var father_name: String? = null,
    var state_id: Int? = null,
    var city_id: Int? = null,
    var gender: String? = null,
    var site_id: Int? = null,
    var designation_id: Int? = null,
    var dob: String? = null,
    var date_of_joining: String? = null,
    var mobile_no: String? = null,
    var alt_contact_no: String? = null,
    var aadhar: String? = null,
    var pan: String? = null,
    var uan: String? = null,
    var pf_no: String? = null,
    var esic_wc: Int? = null,
    var esic_no: String? = null,
    var bank_name: ArrayList<BankName> = arrayListOf(),
    var bank_ifsc_code: String? = null,
    var acc_no: String? = null,
    var acc_type: String? = null,
    var passbook_cheque: String? = null,
    var local_address: String? = null,
    var permanent_address: String? = null,
    var emp_photos: String? = null,
    var aadhar_img: String? = null,
    var pan_img: String? = null,
    var status: Int? = null,
    var created_at: String? = null,
    var updated_at: String? = null,
    var created_by: String? = null,
    var updated_by: String? = null,
    var reject_reasone: RejectReasone? = RejectReasone(),
    var induction_form_img: String? = null,
    var signature: String? = null,
    var nominee_name: String? = null,
    var nominee_relation: Int? = null,
    var site_code: SiteCode? = SiteCode(),
    var get_designation: GetDesignation? = GetDesignation(),
): Parcelable {
    // Nullable values are preceded by a presence flag (0 = null, 1 = present).
    constructor(parcel: Parcel) : this(
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readInt().let { size -> ArrayList<BankName>(size).apply { repeat(size) { add(BankName.createFromParcel(parcel)) } } },
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else RejectReasone.CREATOR.createFromParcel(parcel),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() == 0) null else parcel.readInt(),
        if (parcel.readInt() == 0) null else parcelableCreator<SiteCode>().createFromParcel(parcel),
        if (parcel.readInt() == 0) null else GetDesignation.CREATOR.createFromParcel(parcel)
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // id = 42 writes two ints, 1 then 42, while a null id writes a single 0. The reader
        // consumes the flag before deciding whether to read a value, so skipping the flag would
        // shift every later field.
        id.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        // Strings need no presence flag because Parcel.writeString accepts null and readString
        // returns it.
        parcel.writeString(employee_name)
        parcel.writeString(father_name)
        state_id.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        city_id.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        parcel.writeString(gender)
        site_id.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        designation_id.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        parcel.writeString(dob)
        parcel.writeString(date_of_joining)
        parcel.writeString(mobile_no)
        parcel.writeString(alt_contact_no)
        parcel.writeString(aadhar)
        parcel.writeString(pan)
        parcel.writeString(uan)
        parcel.writeString(pf_no)
        esic_wc.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        parcel.writeString(esic_no)
        // The count is written first so the reader knows how many BankName entries follow. Two
        // accounts write 2 followed by each entry's own fields, and an empty list writes just 0.
        // bank_name itself is non-null, so it gets no flag.
        parcel.writeInt(bank_name.size)
        // Each entry must write exactly what BankName.createFromParcel reads, or the following
        // fields are misread.
        bank_name.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeString(bank_ifsc_code)
        parcel.writeString(acc_no)
        parcel.writeString(acc_type)
        parcel.writeString(passbook_cheque)
        parcel.writeString(local_address)
        parcel.writeString(permanent_address)
        parcel.writeString(emp_photos)
        parcel.writeString(aadhar_img)
        parcel.writeString(pan_img)
        status.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeString(created_by)
        parcel.writeString(updated_by)
        // The reader rebuilds this value through RejectReasone.CREATOR, so that class's write and
        // read must consume the same bytes.
        reject_reasone.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); it.writeToParcel(parcel, flags) } }
        parcel.writeString(induction_form_img)
        parcel.writeString(signature)
        parcel.writeString(nominee_name)
        nominee_relation.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); parcel.writeInt(it) } }
        // The reader uses parcelableCreator<SiteCode>() from kotlinx.parcelize here, unlike the
        // explicit CREATOR calls used for the other nested types.
        site_code.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); it.writeToParcel(parcel, flags) } }
        // This is the last value written and matches the last argument read. A new field has to be
        // added at the same position in both sequences.
        get_designation.let { if (it == null) parcel.writeInt(0) else { parcel.writeInt(1); it.writeToParcel(parcel, flags) } }
    }

    // Zero means the parcel contents include no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Naming the companion CREATOR exposes the static CREATOR field that Android looks up when
    // unparceling this type.
    companion object CREATOR : Parcelable.Creator<EmployeeData> {
        override fun createFromParcel(parcel: Parcel): EmployeeData {
            return EmployeeData(parcel)
        }

        /**
         * The framework fills the returned array itself, so every slot starts as null.
         */
        override fun newArray(size: Int): Array<EmployeeData?> {
            return arrayOfNulls(size)
        }
    }
}
