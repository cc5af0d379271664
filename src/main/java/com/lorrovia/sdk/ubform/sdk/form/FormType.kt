/*
 * Parcels a form kind by its enum name and restores it with valueOf, so renaming a constant breaks
 * reading a parcel written before the rename.
 */
package com.lorrovia.sdk.ubform.sdk.form

import android.os.Parcel
import android.os.Parcelable

enum class FormType : Parcelable {
    PASSIVE_FEEDBACK, CAMPAIGN;

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(name)

    companion object CREATOR : Parcelable.Creator<FormType> {
        override fun createFromParcel(source: Parcel) = valueOf(source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<FormType>(size)
    }
}
