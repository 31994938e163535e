/*
 * Parcels a target period as its string resource id alone: writeToParcel writes one int, and
 * createFromParcel reads that int back.
 */
package com.eldarel.wallet.ui.home.detail.targetAchievement.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes

/** A period of a card's targets, named by its string. */
data class Cycle(@StringRes val stringRes: Int) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeInt(stringRes)

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Cycle> {
        override fun createFromParcel(parcel: Parcel) = Cycle(parcel.readInt())

        override fun newArray(size: Int) = arrayOfNulls<Cycle>(size)
    }
}
