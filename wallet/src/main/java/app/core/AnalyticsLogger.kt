/*
 * Every event ends as one log line through send: the name alone when there are no values, or else
 * the name and its map of values. Screens are sent as screen_view with screen_name. Bundles from
 * AnalyticsBundleBuilder are flattened to strings by toValues, so a null value shows as null.
 * There is one shared instance, from getInstance.
 */
package app.core

import android.os.Bundle
import android.util.Log
import androidx.core.os.bundleOf
import app.model.User
import com.eldarel.common.model.network.response.AmbassadorDetail
import com.eldarel.wallet.datasource.db.cache.entity.AmbassadorItem
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.ResponseCardDetail
import com.eldarel.wallet.datasource.db.cache.entity.CardDetail
import mapper.toCardModel

/**
 * The app's analytics events. The analytics service is not part of this build: as its plain stand-in, each event
 * is written to the log under the tag "Analytics".
 */
class AnalyticsLogger private constructor() {

    /** The values sent with an event. */
    class Params private constructor(val values: Map<String, String?>) {
        companion object {
            fun fromUser(user: User) = Params(mapOf("user_id" to user.id))
        }
    }

    /** The values of the user, the card, and the store and item shared, that events carry. */
    object AnalyticsBundleBuilder {
        fun userBundle(user: User?): Bundle = bundleOf("user_id" to user?.id)

        /**
         * A missing link anywhere in card gives that key a null value, not a missing key.
         */
        fun cardBundle(card: CardDetail?): Bundle = bundleOf(
            "card_id" to card?.card?.cardId,
            "program_code" to card?.program?.code,
            "program_name" to card?.program?.name,
        )

        fun ambassadorBundle(ambassador: AmbassadorDetail): Bundle = bundleOf(
            "ambassador_id" to ambassador.id,
            "ambassador_code" to ambassador.code,
            "ambassador_name" to ambassador.name,
        )

        /** The lead-generation store (its masked program id) that an event of it tells of. */
        fun leadBundle(mglId: String, card: CardDetail?): Bundle = bundleOf("mgl_id" to mglId, "program_id" to card?.program?.id)

        /**
         * It has the same keys as leadBundle, so share and lead events carry the same values.
         */
        fun shareBundle(mglId: String, card: CardDetail?): Bundle = leadBundle(mglId, card)

        fun itemBundle(item: AmbassadorItem): Bundle = bundleOf("item_id" to item.id, "item_name" to item.name)
        /**
         * The card is converted with toCardModel first, so its keys match cardBundle's.
         */
        fun cardDetailBundle(card: ResponseCardDetail): Bundle = cardBundle(card.toCardModel())

        /** The customer's answers that tell groups apart, none that names them. */
        fun customerBundle(customer: CustomerFormRequest?): Bundle = bundleOf(
            "customer_sex" to customer?.sex,
            "customer_city" to customer?.city,
        )
    }

    fun logEvent(name: String) = send(name, emptyMap())

    fun logEventWithParams(name: String, params: Params) = send(name, params.values)

    fun logScreen(name: String) = send("screen_view", mapOf("screen_name" to name))

    fun logEvent(name: String, params: Bundle) = send(name, params.toValues())

    /**
     * The bundle's values are added last, so a screen_name in params replaces name.
     */
    fun logScreen(name: String, params: Bundle) = send("screen_view", mapOf("screen_name" to name) + params.toValues())

    @Suppress("DEPRECATION")
    private fun Bundle.toValues(): Map<String, String?> = keySet().associateWith { get(it)?.toString() }

    private fun send(name: String, values: Map<String, String?>) {
        // For example, logScreen("home") writes screen_view {screen_name=home}.
        Log.i(TAG, if (values.isEmpty()) name else "$name $values")
    }

    companion object {
        const val TAG = "Analytics"
        /**
         * The instance is created with the class, and the private constructor keeps it the only
         * one.
         */
        private val instance = AnalyticsLogger()

        fun getInstance(): AnalyticsLogger = instance
    }
}
