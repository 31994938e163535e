/*
 * Turns a store item from the backend into the form the screens use, and carries it between
 * screens. AmbassadorItemMapper copies the DTO, formats its two prices and maps its stock count to
 * a StockStatus. The item parcels itself as one JSON string, written with JsonCodec and read back
 * with the same serializer, so a field added to the class travels in a Parcel without more parcel
 * code.
 */
package com.eldarel.wallet.datasource.db.cache.entity

import android.os.Parcel
import android.os.Parcelable
import app.core.AmountFormatter
import com.eldarel.common.model.network.response.AmbassadorItemDto
import json.JsonCodec
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An item a franchise store sells, as its screens show it; parcelled as its JSON. */
@Serializable
data class AmbassadorItem(
    val id: String,
    val ambassadorId: String? = null,
    val categoryId: String? = null,
    val name: String,
    val title: String? = null,
    val images: List<String> = emptyList(),
    val isOnline: Boolean = false,
    val originalPrice: String? = null,
    val salePrice: String? = null,
    val reward: String? = null,
    val discount: String? = null,
    val description: String? = null,
    val tnc: String? = null,
    val stockStatus: StockStatus = StockStatus.OutOfStock,
) : Parcelable {

    /**
     * Each subclass's SerialName is the value the JSON writes to tell the three states apart, so
     * renaming one stops JSON written with the old name from decoding.
     */
    @Serializable
    sealed class StockStatus {
        @Serializable
        @SerialName("out_of_stock")
        object OutOfStock : StockStatus()

        @Serializable
        @SerialName("unlimited")
        object Unlimited : StockStatus()

        @Serializable
        @SerialName("available")
        data class Available(val quantity: Double) : StockStatus()
    }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(JsonCodec.json().encodeToString(serializer(), this))

    companion object CREATOR : Parcelable.Creator<AmbassadorItem> {
        // The parcel must hold the string writeToParcel wrote at this position; a null string
        // throws here.
        override fun createFromParcel(source: Parcel): AmbassadorItem =
            JsonCodec.json().decodeFromString(serializer(), source.readString()!!)

        override fun newArray(size: Int) = arrayOfNulls<AmbassadorItem>(size)
    }
}

object AmbassadorItemMapper {
    fun map(dto: AmbassadorItemDto, ambassadorId: String, categoryId: String?) = AmbassadorItem(
        id = dto.id,
        ambassadorId = ambassadorId,
        categoryId = categoryId,
        name = dto.name,
        title = dto.title ?: dto.name,
        images = dto.images,
        isOnline = dto.isOnline,
        originalPrice = dto.originalPrice?.let(AmountFormatter::formatCurrency),
        salePrice = dto.salePrice?.let(AmountFormatter::formatCurrency),
        reward = dto.reward,
        discount = dto.discount,
        description = dto.description,
        tnc = dto.tnc,
        stockStatus = when (val stock = dto.stock) {
            // No stock count means Unlimited, unlike the constructor's default of OutOfStock. A
            // count of 0 is OutOfStock, and any other count is kept, so a stock of 5 gives
            // Available(5.0).
            null -> AmbassadorItem.StockStatus.Unlimited
            0 -> AmbassadorItem.StockStatus.OutOfStock
            else -> AmbassadorItem.StockStatus.Available(stock.toDouble())
        },
    )
}
