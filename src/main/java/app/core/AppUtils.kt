/*
 * Converts raw server strings into the app's enums, Android string, drawable and color resource
 * ids, and display text, and reads a few addresses and labels from RemoteConfig with fixed
 * fallbacks. Nothing is stored between calls: each method builds its lookup lists inside the call,
 * so no call order is required. parseType turns a server type string into a TransactionType, which
 * the icon and label lookups take as input. getStatusData builds an order progress list and calls
 * getStatusStringRes to find the current step in it. Several lookups return 0 instead of a real
 * resource id for unmatched input, so callers must check for 0 before using the id.
 */
package app.core

import app.R
import config.RemoteConfig
import model.DistributorOption
import model.SourceType
import model.TransactionType
import android.content.Context
import com.eldarel.common.model.network.response.ReferralHistoryResponse
import java.util.Locale

/**
 * Stateless singleton; every member is a pure lookup apart from the RemoteConfig reads and the
 * StringDecoder call.
 */
object AppUtils {

    /**
     * Maps the default locale's language to a two-letter code, returning null for any language
     * other than Indonesian or English.
     */
    fun getDeviceLanguageCode(): String? {
        // Java's Locale can report Indonesian with the legacy code "in", so both "in" and "id" map
        // to "id".
        val langMap = mapOf("in" to "id", "id" to "id", "en" to "en")
        return langMap[Locale.getDefault().language]
    }

    /**
     * Matching is exact and case-sensitive, so "internal" or " Internal" becomes
     * SourceType.UNKNOWN.
     */
    fun getSourceType(sourceType: String): SourceType {
        return when (sourceType) {
            "Internal" -> SourceType.INTERNAL
            "Integration" -> SourceType.INTEGRATION
            "External" -> SourceType.EXTERNAL
            else -> SourceType.UNKNOWN
        }
    }

    /**
     * Each call creates a new StringDecoder and returns whatever its decode gives for the fixed
     * literal; the result is not cached.
     */
    fun getEncodedValue(): String {
        val x = StringDecoder()
        return x.decode("Y8X31k511T+HWupBrRASc6IC5vLTg3KGhZ79G0biIdNYLb051mtNLdQ4x/DUf9lG")
    }

    /**
     * Reads the address from RemoteConfig on every call; this method never returns an empty
     * string.
     */
    fun getPrivacyPolicyUrl(): String {
        val config = RemoteConfig.getAppConfig()
        // A null config or a null field takes this first fallback.
        val url = config?.privacyPolicyUrl ?: "https://www.partner.example/kebijakan-privasi/index.html"
        // A present but empty value takes a second fallback, which is a different address from the
        // null case above.
        return url.ifEmpty { "https://www.vendor.example/page/privacy-policy-app" }
    }

    /**
     * A non-blank name always wins; otherwise loginBy chooses the field, and anything other than
     * exactly "email" selects phone, which may itself be null.
     */
    fun getReferralContact(referral: ReferralHistoryResponse, loginBy: String): String? =
        if (!referral.name.isNullOrBlank()) referral.name
        else if (loginBy == "email") referral.email else referral.phone

    // The last matching payment with a non-blank label wins
    fun resolvePaymentLabel(type: String): String =
        RemoteConfig.getPaymentSubscription()?.payments?.lastOrNull { it.type == type && !it.label.isNullOrBlank() }?.label ?: type

    /**
     * A missing or empty address falls back to the terms and conditions page.
     */
    fun getTermsUrl(): String {
        val config = RemoteConfig.getAppConfig()
        val url = config?.termsUrl ?: "https://www.vendor.example/page/terms-and-conditions-app"
        return url.ifEmpty { "https://www.vendor.example/page/terms-and-conditions-app" }
    }

    /**
     * The match ignores case, so "tada.ID" counts, but surrounding spaces are not trimmed.
     */
    fun isKnownBrand(brand: String?): Boolean {
        if (brand.isNullOrBlank())
            return false

        val knownBrands = listOf(
            "Giftcard Indonesia",
            "holdr",
            "TADA",
            "TADA.id",
            "TADAapp",
            "Web"
        )
        // Runs only after the null/blank guard, which is why brand can be used here without a null
        // check.
        return knownBrands.any { brand.equals(it, ignoreCase = true) }
    }

    /**
     * Accepts three spellings, ignoring case; any other value, including "in", returns false.
     */
    fun isIndonesianLanguage(language: String): Boolean =
        language.equals("id", ignoreCase = true) ||
                language.equals("Indonesia", ignoreCase = true) ||
                language.equals("ind", ignoreCase = true)

    // Returns a new option only when the brand is not a known one and the id is not in the list yet
    fun findOrCreateEntry(
        id: String?,
        address: String?,
        brand: String?,
        list: MutableList<DistributorOption>
    ): DistributorOption? {
        // The list is only searched, never changed, so the caller must add the returned option
        // itself or the same id will be offered again. A null id matches an entry whose id is also
        // null.
        return if (isKnownBrand(brand))
            null
        else if (list.find { id == it.id } == null) DistributorOption(id, brand, address) else null
    }

    /**
     * Anything other than exactly "email", including an empty string or "EMAIL", is treated as
     * "phone".
     */
    object LoginTypeHelper {
        fun getLoginType(value: String): String =
            if (value == "email") "email" else "phone"
    }

    /**
     * isRewardType and isNonRewardType test TransactionType ordinals, so reordering or inserting
     * enum constants changes their answers. isNonRewardType excludes positions 37 and 38 as well
     * as every position isRewardType accepts, so types at 37 and 38 get false from both.
     */
    object StatusMapper {

        /**
         * Full icon set. Unlisted types, including SCAN_QR_EGIFT_REWARD and LEVEL_UP_REWARDS, fall
         * to the generic transaction icon.
         */
        fun getTypeIcon(type: TransactionType): Int {
            return when (type) {
                TransactionType.REDEMPTION -> R.drawable.ic_redeem
                TransactionType.ADJUSTMENT -> R.drawable.ic_adjustment
                TransactionType.PURCHASE -> R.drawable.ic_purchase
                TransactionType.QRIS -> R.drawable.ic_qris
                TransactionType.TOPUP -> R.drawable.ic_top_up
                TransactionType.REWARDS,
                TransactionType.REFERRAL_REWARDS,
                TransactionType.PRIVILEGES_REWARDS,
                TransactionType.MISSION_ACTIVITY_REWARDS,
                TransactionType.SELLING_REWARDS,
                TransactionType.SHARING_OFFER_REWARDS,
                TransactionType.REVIEW_REWARDS,
                TransactionType.COMPLIMENTARY,
                TransactionType.REDEMPTION_REWARDS,
                TransactionType.TOPUP_REWARDS,
                TransactionType.SUBSCRIPTION_REWARDS,
                TransactionType.BIRTHDAY_REWARDS,
                TransactionType.SIGNUP_REWARDS,
                TransactionType.LEVEL_REWARDS,
                TransactionType.SHOP_REWARDS -> R.drawable.ic_rewards
                TransactionType.VOID -> R.drawable.ic_reverse
                TransactionType.GENERATED -> R.drawable.ic_generated
                TransactionType.EXPIRED -> R.drawable.ic_expired
                TransactionType.LEVEL_STAY,
                TransactionType.LEVEL_UPGRADE,
                TransactionType.LEVEL_DOWNGRADE -> R.drawable.ic_level_update
                TransactionType.PAID_MEMBERSHIP -> R.drawable.ic_paid_membership
                TransactionType.TRANSFER_POINT -> R.drawable.ic_transfer
                TransactionType.RECEIVE_POINT -> R.drawable.ic_receive
                else -> R.drawable.ic_transaction
            }
        }

        /**
         * Differs from getTypeIcon in two ways. It adds SCAN_QR_EGIFT_REWARD and LEVEL_UP_REWARDS
         * to the rewards icon. It has no entries for GENERATED, PAID_MEMBERSHIP, TRANSFER_POINT
         * and RECEIVE_POINT, so those show the generic transaction icon here.
         */
        fun getTypeIconCompact(type: TransactionType): Int {
            return when (type) {
                TransactionType.REDEMPTION -> R.drawable.ic_redeem
                TransactionType.ADJUSTMENT -> R.drawable.ic_adjustment
                TransactionType.PURCHASE -> R.drawable.ic_purchase
                TransactionType.QRIS -> R.drawable.ic_qris
                TransactionType.TOPUP -> R.drawable.ic_top_up
                TransactionType.REWARDS,
                TransactionType.REFERRAL_REWARDS,
                TransactionType.PRIVILEGES_REWARDS,
                TransactionType.MISSION_ACTIVITY_REWARDS,
                TransactionType.SELLING_REWARDS,
                TransactionType.SHARING_OFFER_REWARDS,
                TransactionType.REVIEW_REWARDS,
                TransactionType.COMPLIMENTARY,
                TransactionType.REDEMPTION_REWARDS,
                TransactionType.TOPUP_REWARDS,
                TransactionType.SUBSCRIPTION_REWARDS,
                TransactionType.BIRTHDAY_REWARDS,
                TransactionType.SIGNUP_REWARDS,
                TransactionType.LEVEL_REWARDS,
                TransactionType.SHOP_REWARDS,
                TransactionType.SCAN_QR_EGIFT_REWARD,
                TransactionType.LEVEL_UP_REWARDS -> R.drawable.ic_rewards
                TransactionType.VOID -> R.drawable.ic_reverse
                TransactionType.EXPIRED -> R.drawable.ic_expired
                TransactionType.LEVEL_STAY,
                TransactionType.LEVEL_UPGRADE,
                TransactionType.LEVEL_DOWNGRADE -> R.drawable.ic_level_update
                else -> R.drawable.ic_transaction
            }
        }

        /**
         * Returns 0 for any type without an entry, such as TransactionType.UNKNOWN, and 0 is not a
         * valid string resource id.
         */
        fun getTypeStringRes(type: TransactionType): Int {
            return when (type) {
                TransactionType.REDEMPTION -> R.string.bottom_sheet_redemption
                TransactionType.ADJUSTMENT -> R.string.bottom_sheet_adjustment
                TransactionType.PURCHASE -> R.string.bottom_sheet_purchase
                TransactionType.REWARDS -> R.string.bottom_sheet_rewards
                TransactionType.SHOP_REWARDS -> R.string.bottom_sheet_shop_rewards
                TransactionType.REFERRAL_REWARDS -> R.string.bottom_sheet_referral_rewards
                TransactionType.REVIEW_REWARDS -> R.string.bottom_sheet_review_rewards
                TransactionType.MISSION_ACTIVITY_REWARDS -> R.string.bottom_sheet_mission_activity_rewards
                TransactionType.PRIVILEGES_REWARDS -> R.string.bottom_sheet_privileges_rewards
                TransactionType.SELLING_REWARDS -> R.string.bottom_sheet_selling_rewards
                TransactionType.SHARING_OFFER_REWARDS -> R.string.bottom_sheet_sharing_offer_rewards
                TransactionType.SIGNUP_REWARDS -> R.string.bottom_sheet_signup_rewards
                TransactionType.SUBSCRIPTION_REWARDS -> R.string.bottom_sheet_subscription_rewards
                TransactionType.TOPUP_REWARDS -> R.string.bottom_sheet_topup_rewards
                TransactionType.REDEMPTION_REWARDS -> R.string.bottom_sheet_redemption_rewards
                TransactionType.BIRTHDAY_REWARDS -> R.string.bottom_sheet_birthday_rewards
                TransactionType.LEVEL_REWARDS -> R.string.bottom_sheet_level_rewards
                TransactionType.TOPUP -> R.string.bottom_sheet_top_up
                TransactionType.EXPIRED -> R.string.bottom_sheet_expired
                TransactionType.LEVEL_STAY -> R.string.bottom_sheet_level_stay
                TransactionType.LEVEL_DOWNGRADE -> R.string.bottom_sheet_level_downgrade
                TransactionType.LEVEL_UPGRADE -> R.string.bottom_sheet_level_upgrade
                TransactionType.GENERATED -> R.string.bottom_sheet_generated
                TransactionType.VOID -> R.string.bottom_sheet_reverse
                TransactionType.SELL_POINT -> R.string.bottom_sheet_buy_back
                TransactionType.SUSPENDED -> R.string.bottom_sheet_suspended
                TransactionType.DEACTIVATION -> R.string.bottom_sheet_deactivation
                TransactionType.ACTIVATION -> R.string.bottom_sheet_activation
                TransactionType.SUBSCRIPTION -> R.string.bottom_sheet_subscription
                TransactionType.COMPLIMENTARY -> R.string.bottom_sheet_complimentary
                TransactionType.QRIS -> R.string.bottom_sheet_qris
                TransactionType.CANCELLED -> R.string.bottom_sheet_cancelled
                TransactionType.UNSUSPEND -> R.string.bottom_sheet_unsuspend
                TransactionType.USED -> R.string.bottom_sheet_used
                TransactionType.SCAN_QR_EGIFT_REWARD -> R.string.bottom_sheet_scan_qr_egift_rewards
                TransactionType.LEVEL_UP_REWARDS -> R.string.bottom_sheet_level_up_rewards
                TransactionType.PAID_MEMBERSHIP -> R.string.bottom_sheet_paid_membership
                TransactionType.TRANSFER_POINT -> R.string.bottom_sheet_transfer_point
                TransactionType.RECEIVE_POINT -> R.string.bottom_sheet_receive_point
                else -> 0
            }
        }

        /**
         * The input is lowercased first, so "Completed" and "COMPLETED" both match. Unlike
         * getStatusStringRes, this method takes no context: "pending" always means waiting for
         * payment and "new" always means new. Unmatched statuses return 0.
         */
        fun getStatusTextRes(status: String): Int {
            return when (status.lowercase()) {
                "canceled" -> R.string.status_cancelled
                "completed" -> R.string.status_completed
                "declined" -> R.string.status_declined
                "decline" -> R.string.status_decline
                "accepted" -> R.string.status_accepted
                "pending", "unpaid" -> R.string.status_waiting_payment
                "waiting for approval" -> R.string.status_waiting_approval
                "payment success" -> R.string.status_payment_success
                "expired" -> R.string.status_expired
                "failed" -> R.string.status_failed
                "on process", "order taken", "on_process", "order ready" -> R.string.status_on_process
                "onprocessed" -> R.string.status_on_preparation
                "on courier", "on delivery", "on_delivery", "partially delivered" -> R.string.status_on_delivery
                "returned" -> R.string.status_returned
                "new" -> R.string.status_new
                else -> 0
            }
        }

        /**
         * Context-aware status label used by getStatusData. For example, "new" with isExternal
         * true and paymentType "bank_transfer" gives status_waiting_payment, while the same call
         * with paymentType "manual_cod" gives status_new.
         */
        fun getStatusStringRes(
            status: String,
            isExternal: Boolean,
            paymentType: String? = null,
            isSellPoint: Boolean = false
        ): Int {
            // The "pending" branch checks isExternal before isSellPoint, so an external sell-point
            // order still shows waiting payment; only a non-external sell-point order gets waiting
            // approval.
            return when (status.lowercase()) {
                "payment success" -> R.string.status_payment_success
                "waiting for approval" -> R.string.status_waiting_approval
                "unpaid" -> R.string.status_waiting_payment
                "on process", "order taken", "on_process", "order ready" -> R.string.status_on_process
                "onprocessed" -> R.string.status_on_preparation
                "on courier", "on delivery", "on_delivery", "partially delivered" -> R.string.status_on_delivery
                "completed" -> R.string.status_completed
                "canceled" -> R.string.status_cancelled
                "failed" -> R.string.status_failed
                "accepted" -> R.string.status_accepted
                "new" -> if (!isExternal || paymentType == "manual_cod") R.string.status_new else R.string.status_waiting_payment
                "declined" -> R.string.status_declined
                "decline" -> R.string.status_decline
                "expired" -> R.string.status_expired
                "returned" -> R.string.status_returned
                "pending" -> if (isExternal) R.string.status_waiting_payment else if (isSellPoint) R.string.status_waiting_approval else R.string.status_pending
                else -> 0
            }
        }

        /**
         * Keys are exact and case-sensitive camelCase strings, and null falls through to UNKNOWN.
         * Several families collapse into one type; for example, "rewardVoid" maps to REWARDS, not
         * VOID, and both "privilegesRewards" and the perks keys map to PRIVILEGES_REWARDS.
         */
        fun parseType(type: String?): TransactionType = when (type) {
            "levelUpRewards" -> TransactionType.LEVEL_UP_REWARDS
            "transferPoint" -> TransactionType.TRANSFER_POINT
            "receivePoint", "pointTransferReceive" -> TransactionType.RECEIVE_POINT
            "rewards", "receiveBalance", "blastPoint", "dynamicRewardEgift",
            "merchantFreeRewards", "transferBalance", "cashierIncentive", "commissionEgift" -> TransactionType.REWARDS

            "commissionReferral", "commissionWallet",
            "commissionBalance", "referralRewards",
            "rsCommissionBalance", "commissionReferralEgift",
            "commissionReferralBalance", "rsCommissionEgift", "commissionReferralWallet",
            "rsCommissionWallet", "rsCommissionSubscription",
            "commissionReferralSubscription" -> TransactionType.REFERRAL_REWARDS

            "reviewRewardsBalance", "reviewRewardsWallet" -> TransactionType.REVIEW_REWARDS
            "missionActivityRewards", "commissionMissionActivityBalance",
            "commissionMissionActivityEgift", "commissionMissionActivityWallet" -> TransactionType.MISSION_ACTIVITY_REWARDS

            "perksRewardEgift", "perksRewardWallet", "perksRewardBalance" -> TransactionType.PRIVILEGES_REWARDS

            "privilegesRewards" -> TransactionType.PRIVILEGES_REWARDS
            "sellingRewards", "commissionSelling", "commissionAmbasadorBalance", "commissionAmbasadorEgift",
            "commissionAmbasadorWallet" -> TransactionType.SELLING_REWARDS

            "rewardsAdvocateEgift" -> TransactionType.REWARDS
            "sharingOfferRewards", "commissionLeadGenerationBalance", "commissionLeadGenerationEgift",
            "commissionLeadGenerationWallet" -> TransactionType.SHARING_OFFER_REWARDS
            "signUpRewards", "signupRewards" -> TransactionType.SIGNUP_REWARDS
            "subscriptionRewards", "egiftSubscription", "subscriptionReward", "commissionSubscription" -> TransactionType.SUBSCRIPTION_REWARDS
            "topupRewards", "rewardsTopup" -> TransactionType.TOPUP_REWARDS
            "earlyBirthday", "birthdayRewards", "birthdayReward" -> TransactionType.BIRTHDAY_REWARDS
            "levelRewards" -> TransactionType.LEVEL_REWARDS
            "shopRewards" -> TransactionType.SHOP_REWARDS
            "reward" -> TransactionType.REWARDS
            "subscriptionRenewal", "subscription", "subscriptionNew" -> TransactionType.SUBSCRIPTION

            "walletTopup", "topupPoint", "topup" -> TransactionType.TOPUP

            "bankTransfer", "alfamart", "manualBankTransfer", "ovo", "dana", "manualCod", "creditCard",
            "qris", "purchase", "linkaja", "gopay" -> TransactionType.PURCHASE

            "complimentary", "complimentaryTopupBalance", "complimentaryTopupWallet" -> TransactionType.COMPLIMENTARY
            "walletRedemption", "redemption", "pointRewardRedemption", "egiftRedemption", "pointRedemption",
            "fullBalanceRedeem", "cashRewardRedemption" -> TransactionType.REDEMPTION

            "walletPointRewardsRedemption", "redemptionRewards", "walletCashRewardsRedemption" -> TransactionType.REDEMPTION_REWARDS
            "return", "reverse", "void", "rollbackBalance" -> TransactionType.VOID
            "qrisExchange", "qrisPayment" -> TransactionType.QRIS
            "sellPoint", "BuyBack" -> TransactionType.SELL_POINT
            "rewardVoid" -> TransactionType.REWARDS
            "adjusmentBalanceTopup", "integrationAdjustmentBalance", "integrationAdjustmentWallet",
            "adjustmentWalletRedeem", "adjustmentWalletTopup", "adjustmentChangeLevel", "subtractPoint", "boost",
            "amendmentTopup", "amendmentRedeem", "amendmentSubscriptionNew", "amendmentSubscriptionRenewal",
            "renewalAdjustment", "walletMigration", "adjustmentBalanceRedeem", "migration", "adjustmentExperience",
            "adjustment" -> TransactionType.ADJUSTMENT

            "voucher", "egiftGeneration", "e-voucherGenerated", "egroupDashboardGeneration",
            "egiftDashboardGeneration", "egiftPackageGeneration", "generated" -> TransactionType.GENERATED

            "suspend", "suspended", "holdBalance" -> TransactionType.SUSPENDED
            "deactivation" -> TransactionType.DEACTIVATION
            "unsuspend" -> TransactionType.UNSUSPEND
            "activation", "activated" -> TransactionType.ACTIVATION
            "levelStay" -> TransactionType.LEVEL_STAY
            "levelUpgrade" -> TransactionType.LEVEL_UPGRADE
            "levelDowngrade" -> TransactionType.LEVEL_DOWNGRADE
            "subscriptionCancel" -> TransactionType.CANCELLED
            "expiredEgift", "expired" -> TransactionType.EXPIRED
            "used" -> TransactionType.USED
            "paidMembership" -> TransactionType.PAID_MEMBERSHIP
            "scanQrEgiftRewards" -> TransactionType.SCAN_QR_EGIFT_REWARD

            else -> TransactionType.UNKNOWN
        }

        /**
         * Uses snake_case keys, unlike the camelCase keys in parseType, so "bankTransfer" returns
         * 0 here.
         */
        fun getPaymentTypeStringRes(paymentType: String): Int = when (paymentType) {
            "bank_transfer" -> R.string.status_bank_transfer
            "ovo" -> R.string.status_ovo
            "dana" -> R.string.status_dana
            "gopay" -> R.string.status_gopay
            "credit_card" -> R.string.status_credit_card
            else -> 0
        }

        /**
         * Known carrier codes are matched after lowercasing. For an unknown method such as
         * "Same_Day_X", underscores become spaces and the text is lowercased ("same day x") before
         * titleCase is applied.
         */
        fun getShipmentLabel(context: Context, method: String): String =
            when (method.lowercase()) {
                "jne" -> context.getString(R.string.label_shipment_jne)
                "sap" -> context.getString(R.string.label_shipment_sap)
                "jnt" -> context.getString(R.string.label_shipment_jnt)
                "gosend_instant" -> context.getString(R.string.label_shipment_gosend_instant)
                "gosend_same_day" -> context.getString(R.string.label_shipment_gosend_same_day)
                "grab_instant" -> context.getString(R.string.label_shipment_grab_instant)
                "si_cepat" -> context.getString(R.string.label_shipment_si_cepat)
                "tiki" -> context.getString(R.string.label_shipment_tiki)
                "wahana" -> context.getString(R.string.label_shipment_wahana)
                else -> method.replace("_", " ").lowercase().titleCase().toString()
            }

        /**
         * dataRes holds the ordered step labels, activeAt is the index of stringRes within dataRes
         * (or -1), and colorRes is the color for the current status.
         */
        data class StatusData(
            val dataRes: List<Int>,
            val colorRes: Int,
            val activeAt: Int,
            val stringRes: Int
        )

        /**
         * Returns null for statuses outside the supported set. Otherwise it builds the step list,
         * picks a color, and locates the current step. For example, "on delivery" with isExternal
         * true and no paymentType gives steps [waiting payment, payment success, on process, on
         * delivery, completed]. The label is status_on_delivery, so activeAt is 3, and the color
         * is the fallback dark_grayish_blue.
         */
        fun getStatusData(
            status: String,
            isExternal: Boolean,
            paymentType: String? = null,
            isSellPoint: Boolean = false
        ): StatusData? {
            /**
             * Unlike the label lookups, this check does not lowercase, so "Completed" returns
             * null. "declined", "expired", "returned" and "canceled" also return null.
             */
            if (status !in listOf(
                    "new",
                    "payment success",
                    "waiting for approval",
                    "unpaid",
                    "on process",
                    "order taken",
                    "on_process",
                    "order ready",
                    "onprocessed",
                    "on courier",
                    "on delivery",
                    "on_delivery",
                    "partially delivered",
                    "completed",
                    "pending",
                    "failed",
                    "accepted"
                )
            ) return null

            /**
             * Only these four statuses add a delivery step.
             */
            val isDelivery = when (status) {
                "on courier",
                "on delivery",
                "on_delivery",
                "partially delivered" -> true

                else -> false
            }

            /**
             * The first step depends on paymentType, then isExternal, then isSellPoint, in that
             * order.
             */
            val stringResData = mutableListOf<Int>()
            when {
                // Manual payment types are checked before isExternal, so an external order paid by
                // manual bank transfer gets a single waiting-payment step, not two.
                paymentType == "manual_bank_transfer" -> stringResData.add(R.string.status_waiting_payment)
                paymentType == "manual_cod" -> stringResData.add(R.string.status_new)
                // External orders start with two steps, which pushes every later index up by one.
                isExternal -> stringResData.addAll(
                    listOf(
                        R.string.status_waiting_payment,
                        R.string.status_payment_success
                    )
                )

                // If this step is already waiting approval and the status is "waiting for
                // approval", the label appears twice; indexOf then reports the first position.
                isSellPoint -> stringResData.add(R.string.status_waiting_approval)
                else -> stringResData.add(R.string.status_new)
            }
            /**
             * An extra approval step is added only when the order is currently in that state.
             */
            if (status == "waiting for approval") {
                stringResData.add(R.string.status_waiting_approval)
            }
            /**
             * Every list passes through the on-process step.
             */
            stringResData.add(R.string.status_on_process)

            if (isDelivery) {
                stringResData.add(R.string.status_on_delivery)
            }
            /**
             * The final step is failed for a failed order and completed for every other status,
             * including pending ones.
             */
            if (status == "failed") {
                stringResData.add(R.string.status_failed)
            } else stringResData.add(R.string.status_completed)

            /**
             * The color depends only on the status string; the payment and external flags do not
             * affect it.
             */
            val colorRes = when (status) {
                "accepted", "new", "pending", "payment success" -> R.color.joker
                "completed" -> R.color.viridian
                "failed" -> R.color.raw_sienna
                "on process", "unpaid", "waiting for approval", "order ready", "order taken", "on_process", "onprocessed" -> R.color.deep_saffron
                else -> R.color.dark_grayish_blue
            }

            /**
             * The step text is picked with the same isSellPoint as the steps, so a pending sell-point
             * order is at its waiting-approval step. activeAt is -1 when that text is not one of
             * the steps. For example,
             * "accepted" with isExternal false gives steps [new, on process, completed] and
             * stringRes status_accepted, so activeAt is -1.
             */
            val stringRes = getStatusStringRes(status, isExternal, paymentType, isSellPoint)
            /**
             * indexOf returns -1 when the label is not in the list, so callers must handle a step
             * index of -1.
             */
            return StatusData(
                dataRes = stringResData,
                colorRes = colorRes,
                activeAt = stringResData.indexOf(stringRes),
                stringRes = stringRes,
            )
        }

        // Checks the enum position of the type
        fun isRewardType(type: TransactionType): Boolean =
            type.ordinal in 6..12 || type.ordinal in 14..20 || type.ordinal == 32

        /**
         * Returns true for every string not in this list, including empty or unknown values.
         * Matching is exact, so "Suspended" counts as a transaction type.
         */
        fun isTransactionType(type: String): Boolean =
            type !in listOf(
                "level",
                "suspended",
                "suspend",
                "unsuspended",
                "deactivation",
                "activated",
                "activation",
                "levelUpdate",
                "levelStay",
                "levelUpgrade",
                "levelDowngrade",
                "expiredEgift",
                "subscriptionCancel",
            )

        /**
         * Any value other than "+" or "-", including an empty string, gives 0, which zeroes any
         * amount multiplied by it.
         */
        fun signToMultiplier(sign: String): Int = when (sign) {
            "+" -> 1
            "-" -> -1
            else -> 0
        }

        // Checks the enum position of the type
        fun isNonRewardType(type: TransactionType): Boolean =
            type.ordinal !in listOf(6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 19, 20, 32, 37, 38)

    }
}
