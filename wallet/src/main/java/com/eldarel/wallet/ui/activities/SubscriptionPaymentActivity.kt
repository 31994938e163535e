package com.eldarel.wallet.ui.activities

import android.app.Activity
import android.content.Intent
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.wallet.base.BaseActivity
import json.JsonCodec

/** The payment of a program's subscription. */
class SubscriptionPaymentActivity : BaseActivity() {
    companion object {
        const val EXTRA_PROGRAM_ID = "programId"
        const val EXTRA_FORM_CODE = "formCode"
        const val EXTRA_FORM_NAME = "formName"
        const val EXTRA_TYPE = "type"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_REQUEST = "request"
        const val EXTRA_SUBSCRIPTION_ID = "subscriptionId"
        const val EXTRA_CURRENCY = "currency"
        const val EXTRA_MERCHANT = "merchant"
        const val EXTRA_CURRENCY_SYMBOL = "currencySymbol"

        fun newIntent(
            activity: Activity,
            program: OpenMembershipDetailResponse.Program,
            formCode: String,
            formName: String?,
            type: String,
            source: String,
            request: CustomerFormRequest,
            subscriptionId: String?,
            currency: String? = null,
            merchant: String? = null,
            currencySymbol: String? = null,
        ): Intent = Intent(activity, SubscriptionPaymentActivity::class.java)
            .putExtra(EXTRA_PROGRAM_ID, program.id)
            .putExtra(EXTRA_FORM_CODE, formCode)
            .putExtra(EXTRA_FORM_NAME, formName)
            .putExtra(EXTRA_TYPE, type)
            .putExtra(EXTRA_SOURCE, source)
            .putExtra(EXTRA_REQUEST, JsonCodec.json().encodeToString(CustomerFormRequest.serializer(), request))
            .putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId)
            .putExtra(EXTRA_CURRENCY, currency)
            .putExtra(EXTRA_MERCHANT, merchant)
            .putExtra(EXTRA_CURRENCY_SYMBOL, currencySymbol)
    }
}
