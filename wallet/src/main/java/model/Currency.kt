package model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A merchant's currency: its symbol, and how many decimals its amounts show. */
@Parcelize
data class Currency(val symbol: String?, val decimals: Int?) : Parcelable
