/*
 * Turns an Airship push into a stored in-app message. handlePushMessage first sets a type from
 * keywords in the text of the "^d" action. It then lets the first recognised extras key override
 * the type, the body text and the extras. storeMessage writes every message to InboxStore and sets
 * the FORCE_REFRESH preference, and it inserts into the in-app message table only when the message
 * is a pop-up. The companion keeps one shared handler and links a user id to Airship and
 * Crashlytics.
 */
package app.core

import app.model.User
import inbox.InAppMessage
import android.content.Context
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.urbanairship.UAirship
import com.urbanairship.push.PushMessage
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.ResponseCardDetail
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.datasource.db.app.AppDatabase
import com.eldarel.wallet.datasource.db.cache.CacheDatabase
import prefs.PreferenceKey

/**
 * Handles an Airship push: classifies it and stores it as an in-app message.
 */
class PushMessageHandler(context: Context) {

    private val appContext = context
    /**
     * Used only by storeMessage, for the in-app message table that holds pop-up messages.
     */
    private val appDatabase: AppDatabase = AppDatabase.getInstance(context)
    private val cacheDatabase: CacheDatabase = CacheDatabase.getInstance(context)

    companion object {
        // Created by the first getInstance call with the Context given then; later calls return
        // that same object and ignore their Context argument.
        private var current: PushMessageHandler? = null

        fun getInstance(context: Context): PushMessageHandler {
            if (current == null) {
                synchronized(PushMessageHandler::class) {
                    current = PushMessageHandler(context)
                }
            }
            return current!!
        }

        // A null user, a null id or a blank id all reset the Airship contact, so the device is not
        // left identified as a previous user.
        fun identifyUser(context: Context, user: User?) {
            // Airship: set the user id when present, else reset
            val contactId = user?.id
            if (!contactId.isNullOrBlank()) {
                UAirship.shared().contact.identify(contactId)
            } else {
                UAirship.shared().contact.reset()
            }

            // Pass the user id to Crashlytics
            user?.id?.let {
                // Runs for any non-null id, blank included, so Crashlytics can receive a blank id
                // even when Airship was reset.
                FirebaseCrashlytics.getInstance().setUserId(it)
            }
        }

        fun trackCardDetail(
            context: Context,
            user: CustomerFormRequest?,
            cardDetail: ResponseCardDetail
        ) {
            // Intentionally empty
        }
    }

    /**
     * isPopUp decides only the table insert; the inbox save and the refresh flag happen for every
     * message.
     */
    private fun storeMessage(data: InAppMessage, isPopUp: Boolean) {
        if (isPopUp) appDatabase.inAppMessageDao().insert(data)

        // Save to the inbox and flag a forced refresh
        InboxStore.save(data)

        // Assumes the application object is a TadaApp; apply() writes the flag asynchronously, so
        // a read in the same moment may not see it yet.
        val preference = (UAirship.getApplicationContext() as TadaApp).sharedPref
        val editor = preference.edit()
        editor.putBoolean(PreferenceKey.FORCE_REFRESH.toString(), true)
        editor.apply()
    }

    fun handlePushMessage(message: PushMessage) {
        var isPopUp = true
        // With no actions the payload is "", which matches no keyword below and gives "DEFAULT".
        // Otherwise backslashes and double quotes are stripped from the printed action value, so
        // an escaped quoted value such as a card path becomes bare text that can match "card".
        val payload = if (message.actions.isEmpty()) {
            ""
        } else message.actions["^d"].toString().replace("\\", "").replace("\"", "")

        // The first matching substring wins and matching is plain containment. A payload holding
        // both "perks" and "card" becomes PERKS, and any text containing "card" anywhere beats
        // "transaction".
        var type = when {
            payload.contains("perks") -> "PERKS"
            payload.contains("card") -> "CARD"
            payload.contains("transaction") -> "TRANSACTION"
            payload.contains("egift") -> "EGIFT"
            payload.contains("/registered_referral/") -> "REGISTERED_REFERRAL"
            payload.contains("/referral/") -> "COMMISSION_REFERRAL"
            else -> "DEFAULT"
        }

        var data: String? = null
        // Declared without a value so that each branch below must assign it exactly once; a new
        // branch that forgets it will not compile.
        val extras: String?

        when {
            message.containsKey("LevelUpModalMessage") -> {
                data = message.getExtra("LevelUpModalMessage", "")
                type = "LEVEL_UP"
                extras = null
            }

            // data stays null here, so the stored message text comes only from the
            // "tada_referral_message" extra, if any.
            message.containsKey("StoreRating") -> {
                extras = message.getExtra("StoreRating", "{}")
                type = "SHOW_TRANSACTION_RATING"
                isPopUp = false
            }

            // isPopUp stays true, so this message goes to both the table and the inbox, with the
            // alert as its text.
            message.containsKey("AmbassadorCommissionModalMessage") -> {
                data = message.alert
                extras = message.getExtra("AmbassadorCommissionModalMessage", "{}")
                type = "FRANCHISE"
            }

            message.containsKey("MGLCommissionModalMessage") -> {
                data = message.getExtra("MGLCommissionModalMessage", "")
                type = "REWARD_MGL"
                extras = null
            }

            message.containsKey("MissionActivityCommissionModalMessage") -> {
                data = message.getExtra("MissionActivityCommissionModalMessage", message.alert ?: "")
                type = "MISSION_APPROVED"
                extras = null
            }

            else -> {
                data = message.alert
                isPopUp = false
                extras = "{}"
            }
        }

        // A "tada_referral_message" extra, when present, replaces the text chosen above for every
        // message type.
        storeMessage(
            InAppMessage(
                title = message.title,
                message = message.getExtra("tada_referral_message") ?: data,
                payload = payload,
                type = type,
                extras = extras
            ), isPopUp
        )
    }
}
