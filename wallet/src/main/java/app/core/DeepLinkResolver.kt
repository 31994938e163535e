/*
 * resolve checks a link's scheme, which must be the app's name in any case, and its host, then
 * maps the first path segment to a destination. arguments builds that page's Bundle but checks
 * neither, so use it only after resolve gives an id. Most pages get their query parameters as
 * strings, some renamed or with a path value, while order-summary gets typed arguments.
 */
package app.core

import android.content.Context
import android.net.Uri
import android.os.Bundle
import app.R
import com.eldarel.catalog.ui.item.OrderSummaryBottomSheet
import com.eldarel.common.model.network.response.OrderFeeResponse
import json.JsonCodec
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import model.Currency

/**
 * Reads the app's links, <app name>://app.example/<page>, into the destination of the main graph that shows the
 * page, and the arguments the link carries: each query parameter, and for some pages a second path segment.
 */
object DeepLinkResolver {
    private const val HOST = "app.example"

    /** The pages the links can open. */
    private val PAGES = mapOf(
        "profile" to R.id.profileFragment,
        "transfer-point" to R.id.transferPointActivity,
        "open-membership" to R.id.openMembershipActivity,
        "franchise" to R.id.franchiseActivity,
        "checkout" to R.id.checkoutFragment,
        "pre-registration" to R.id.preRegistrationActivity,
        "pin-reset" to R.id.pinResetMethodBottomSheet,
        "current-pin" to R.id.pinFragment,
        "target-achievement" to R.id.targetAchievementActivity,
        "registration" to R.id.registrationActivity,
        "mgl" to R.id.mglActivity,
        "order-summary" to R.id.orderSummaryBottomSheet,
    )

    /** The argument a page reads from the segment after its name, as in <page>/<value>. */
    private val PATH_ARGUMENTS = mapOf(
        "open-membership" to "arg-id",
    )

    /** The name a page reads a query parameter under, where it is not the parameter's own. */
    private val QUERY_ARGUMENTS = mapOf(
        "pre-registration" to mapOf("cardId" to "ARG_CARD_ID", "craftsmanPhone" to "ARG_CRAFTMAN_PHONE_NUMBER"),
    )

    /** The pages whose screens take other arguments than strings, built from the link's query. */
    private val ARGUMENT_BUILDERS = mapOf<String, (Uri) -> Bundle>("order-summary" to ::orderSummaryArguments)

    /**
     * order-summary?amount&fees=<JSON list of name, amount, points>&info=<JSON object of labels and values>, with
     * shop, point, stamps (true or false), rate, symbol and decimals of the merchant's currency. An unreadable amount,
     * fees or info counts as none.
     */
    private fun orderSummaryArguments(uri: Uri): Bundle {
        fun text(key: String) = uri.getQueryParameter(key)
        val json = JsonCodec.json()
        return OrderSummaryBottomSheet.createArgs(
            amount = text("amount")?.toDoubleOrNull() ?: 0.0,
            isShop = text("shop") == "true",
            isPointProgram = text("point") == "true",
            isStamps = text("stamps") == "true",
            conversionRate = text("rate")?.toDoubleOrNull() ?: 1.0,
            merchantCurrency = Currency(text("symbol"), text("decimals")?.toIntOrNull()),
            fee = text("fees")?.let { runCatching { json.decodeFromString(ListSerializer(OrderFeeResponse.serializer()), it) }.getOrNull() }.orEmpty(),
            extraInfo = text("info")?.let { runCatching { json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), it) }.getOrNull() },
        )
    }

    /** The destination id, or null when the link is not one of the app's. */
    fun resolve(context: Context, link: String): Int? {
        val uri = Uri.parse(link)
        // A null scheme, as in a relative link, fails this check, so such a link gives null too.
        if (!uri.scheme.equals(context.getString(R.string.app_name), ignoreCase = true) || uri.host != HOST) return null
        // A link with no path or an unknown page also gives null.
        return PAGES[uri.pathSegments.firstOrNull()]
    }

    /** The link's arguments, each as a string. */
    fun arguments(link: String): Bundle {
        val uri = Uri.parse(link)
        // A page with a builder returns at once, so its query is never copied as strings and no
        // renaming applies.
        ARGUMENT_BUILDERS[uri.pathSegments.firstOrNull()]?.let { return it(uri) }
        val args = Bundle()
        val segments = uri.pathSegments
        val names = QUERY_ARGUMENTS[segments.firstOrNull()].orEmpty()
        // Each parameter is stored under its page's name where one is mapped:
        // pre-registration?cardId=7 stores "7" under ARG_CARD_ID. A repeated parameter keeps only
        // its first value.
        uri.queryParameterNames.forEach { args.putString(names[it] ?: it, uri.getQueryParameter(it)) }
        // open-membership/42 stores "42" under arg-id. With no second segment the key is left out,
        // and this runs after the query, so it replaces a query parameter of the same name.
        PATH_ARGUMENTS[segments.firstOrNull()]?.let { name -> segments.getOrNull(1)?.let { args.putString(name, it) } }
        return args
    }
}
