/*
 * Holds a lead-generation offer with the ids that analytics needs. It is parcelled by writing the
 * whole object as one JSON string and decoding that string back. The mapper fills both name and
 * title from the item's name.
 */
package offer

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.eldarel.common.model.network.response.LeadGenerationItem
import json.JsonCodec
import kotlinx.serialization.Serializable

/** An offer of a lead-generation store, with what analytics events tell of it; parcelled as its JSON. */
@Serializable
data class OfferItem(
    val id: String,
    val type: String?,
    val name: String,
    val title: String,
    val imageUrl: String?,
    val maskedProgramId: String,
    val rewards: List<LeadGenerationItem.Reward>?,
    val leadGenerationId: String,
    val categoryId: String?,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * writeToParcel and createFromParcel must use the same JsonCodec settings and serializer,
     * because the parcel holds nothing but this string.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(JsonCodec.json().encodeToString(serializer(), this))

    companion object CREATOR : Parcelable.Creator<OfferItem> {
        override fun createFromParcel(source: Parcel): OfferItem = JsonCodec.json().decodeFromString(serializer(), source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<OfferItem>(size)
    }
}

fun LeadGenerationItem.mapToOfferItemWithAnalytics(leadGenerationId: String, categoryId: String?) =
    OfferItem(id, type, name, name, imageUrl, maskedProgramId, rewards, leadGenerationId, categoryId)

/**
 * type and categoryId may be null; bundleOf then stores those keys with null values rather than
 * leaving them out.
 */
fun OfferItem.toAnalyticsBundle(): Bundle = bundleOf(
    "offer_id" to id,
    "offer_name" to name,
    "offer_type" to type,
    "lead_generation_id" to leadGenerationId,
    "category_id" to categoryId,
)
