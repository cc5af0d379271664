/*
 * Makes a rating result parcelable by hand: three ints are written in field order, with the
 * boolean written as 1 or 0.
 */
package com.lorrovia.sdk.ubform.sdk.entity

import android.os.Parcel
import android.os.Parcelable

data class FeedbackResult(val rating: Int, val score: Int, val positive: Boolean) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(rating)
        dest.writeInt(score)
        dest.writeInt(if (positive) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<FeedbackResult> {
        /**
         * Reads must follow the write order; any stored flag other than 1 comes back as false.
         */
        override fun createFromParcel(source: Parcel) = FeedbackResult(source.readInt(), source.readInt(), source.readInt() == 1)

        override fun newArray(size: Int) = arrayOfNulls<FeedbackResult>(size)
    }
}
