/*
 * Models how an order is delivered. ShippingMethod is the view the order request reads, and
 * ShippingOption implements it for one offer. ShippingProvider separates zone delivery from
 * couriers and decides the fee type. ShippingOptionMapper builds a courier option from a backend
 * quote and a distance.
 */
package shipping

import com.eldarel.common.model.network.response.ShippingOptionsResponse

/** How an order is delivered, as the order request names it. */
interface ShippingMethod {
    val code: String
    val courier: String?
    val service: String?
    val fee: Double

    /** "internal" when the app's own delivery charges the fee. */
    fun feeType(): String?
}

/** Who delivers: the app's own zone delivery, or couriers quoted by distance. */
enum class ShippingProvider(val code: String) {
    Tada("tada"),
    Courier("courier");

    companion object {
        /**
         * An unknown or null code falls back to Tada.
         */
        fun of(code: String?): ShippingProvider = entries.firstOrNull { it.code == code } ?: Tada
    }
}

/** One delivery offer; price: a set price that replaces the amount's share at pickup. */
data class ShippingOption(
    val provider: ShippingProvider,
    val serviceCode: String,
    val serviceName: String?,
    val estimate: String?,
    val amount: Double,
    val minDays: Int?,
    val maxDays: Int?,
    val courierName: String? = null,
    val price: Double? = null,
) : ShippingMethod {
    override val code: String get() = serviceCode
    /**
     * With no courier name, the provider's code stands in, so a zone option reports "tada".
     */
    override val courier: String? get() = courierName ?: provider.code
    override val service: String? get() = serviceName
    override val fee: Double get() = amount

    /**
     * Every non-Tada option, that is every courier, is "external".
     */
    override fun feeType(): String? = if (provider == ShippingProvider.Tada) "internal" else "external"
}

/**
 * Amount example: base 5,000, rate 2,000 and 2 km give 5,000 + 2,000 × 2 = 9,000; isFree gives 0.0
 * at any distance. distanceKm is a whole number, so rounding happens before the call.
 */
object ShippingOptionMapper {
    /** A courier's quote for the distance: its base plus its rate per km; nothing under a free rule. */
    fun toOption(data: ShippingOptionsResponse.Quote, distanceKm: Int, isFree: Boolean): ShippingOption =
        ShippingOption(
            provider = ShippingProvider.Courier,
            serviceCode = data.code,
            serviceName = data.service,
            estimate = data.estimate,
            amount = if (isFree) 0.0 else data.base + data.perKm * distanceKm,
            minDays = data.minDays,
            maxDays = data.maxDays,
            courierName = data.courier,
        )
}
