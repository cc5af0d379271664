/*
 * Carries the SDK's font family and two sizes between screens as a parcel. The bold and regular
 * typefaces are built from the family each time they are read.
 */
package com.lorrovia.sdk.ubform.sdk.form.model

import android.graphics.Typeface
import android.os.Parcel
import android.os.Parcelable

/** Fonts and text sizes (sp) of the SDK's screens. */
internal class UbInternalTheme(val fonts: UbFonts = UbFonts()) : Parcelable {

    /**
     * Builds a new Typeface on every read; a null family gives the default family in bold.
     */
    val titleFont: Typeface get() = Typeface.create(fonts.family, Typeface.BOLD)

    val typefaceRegular: Typeface get() = Typeface.create(fonts.family, Typeface.NORMAL)

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(fonts.family)
        dest.writeFloat(fonts.titleSize)
        dest.writeFloat(fonts.textSize)
    }

    companion object CREATOR : Parcelable.Creator<UbInternalTheme> {
        /**
         * Reads must match the write order: family, then title size, then text size.
         */
        override fun createFromParcel(source: Parcel) =
            UbInternalTheme(UbFonts(source.readString(), source.readFloat(), source.readFloat()))

        override fun newArray(size: Int) = arrayOfNulls<UbInternalTheme>(size)
    }
}

/** [family] null is the system's default font. */
internal class UbFonts(val family: String? = null, val titleSize: Float = 20f, val textSize: Float = 16f)
