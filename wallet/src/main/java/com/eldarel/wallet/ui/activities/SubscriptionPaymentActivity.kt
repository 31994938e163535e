/*
 * Pays for a program's subscription and then registers it. newIntent packs the program and the
 * member's form as JSON strings, along with plain string extras. onCreate shows the plan's name
 * and price and starts the billing payment on a tap. A paid result leads to subscribe, which posts
 * a request built from the extras and finishes with RESULT_OK only when the backend reports
 * success. Every other outcome goes through close, which shows a message and finishes with
 * RESULT_CANCELED.
 */
package com.eldarel.wallet.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import app.core.AmountFormatter
import billing.Billing
import com.eldarel.common.model.network.request.CustomerFormRequest
import com.eldarel.common.model.network.request.RequestSubscriptionPending
import com.eldarel.common.model.network.response.OpenMembershipDetailResponse
import com.eldarel.wallet.R
import com.eldarel.wallet.TadaApp
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.utils.showMessage
import json.JsonCodec
import kotlinx.coroutines.launch
import result.ApiResult

/**
 * The payment of a program's subscription: the plan and its price, paid through the billing service; once paid,
 * the subscription with the member's form goes to the backend and the screen closes with RESULT_OK.
 */
class SubscriptionPaymentActivity : BaseActivity() {
    /**
     * Decoded on first use from the JSON that newIntent wrote; an intent without the program extra
     * throws here.
     */
    private val program by lazy {
        JsonCodec.json().decodeFromString(OpenMembershipDetailResponse.Program.serializer(), intent.getStringExtra(EXTRA_PROGRAM)!!)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_payment)
        ActivityCompat.requireViewById<TextView>(this, R.id.tvProgramName).text = program.name
        // A missing symbol shows the price alone, and a missing price shows as 0 formatted by
        // AmountFormatter.
        ActivityCompat.requireViewById<TextView>(this, R.id.tvPrice).text =
            intent.getStringExtra(EXTRA_CURRENCY_SYMBOL).orEmpty() + AmountFormatter.format(program.price ?: 0.0)
        // Disabled on the first tap so that a second tap cannot start a second payment. Every
        // outcome finishes the screen, so the button is not enabled again.
        ActivityCompat.requireViewById<Button>(this, R.id.btPay).setOnClickListener { button ->
            button.isEnabled = false
            // The billing call gets the price, the currency and the program's name, or its id when
            // the program has no name.
            Billing.pay(program.price ?: 0.0, intent.getStringExtra(EXTRA_CURRENCY), program.name ?: program.id) { payment ->
                if (payment.paid) subscribe(payment.reference) else close(payment.message)
            }
        }
    }

    private fun subscribe(paymentReference: String?) {
        // Each field comes from the extras that newIntent set. The form is decoded back from JSON,
        // and an absent form gives a null customer.
        val request = RequestSubscriptionPending(
            programId = program.id,
            formCode = intent.getStringExtra(EXTRA_FORM_CODE),
            formName = intent.getStringExtra(EXTRA_FORM_NAME),
            type = intent.getStringExtra(EXTRA_TYPE),
            source = intent.getStringExtra(EXTRA_SOURCE),
            subscriptionId = intent.getStringExtra(EXTRA_SUBSCRIPTION_ID),
            currency = intent.getStringExtra(EXTRA_CURRENCY),
            merchant = intent.getStringExtra(EXTRA_MERCHANT),
            customer = intent.getStringExtra(EXTRA_REQUEST)?.let { JsonCodec.json().decodeFromString(CustomerFormRequest.serializer(), it) },
            paymentReference = paymentReference,
        )
        lifecycleScope.launch {
            when (val result = (application as TadaApp).openMembershipRepository.postSubscription(request)) {
                is ApiResult.Success -> if (result.data.success) {
                    setResult(RESULT_OK)
                    finish()
                } else {
                    close(result.data.message)
                }
                is ApiResult.ApiError -> close(result.error.message)
            }
        }
    }

    /** Not subscribed: the reason, and the screen closes with RESULT_CANCELED. */
    private fun close(message: String?) {
        // Falls back to the generic string when the payment or the backend gave no message.
        showMessage(message ?: getString(R.string.something_went_wrong))
        setResult(RESULT_CANCELED)
        finish()
    }

    companion object {
        const val EXTRA_PROGRAM = "program"
        const val EXTRA_FORM_CODE = "formCode"
        const val EXTRA_FORM_NAME = "formName"
        const val EXTRA_TYPE = "type"
        const val EXTRA_SOURCE = "source"
        const val EXTRA_REQUEST = "request"
        const val EXTRA_SUBSCRIPTION_ID = "subscriptionId"
        const val EXTRA_CURRENCY = "currency"
        const val EXTRA_MERCHANT = "merchant"
        const val EXTRA_CURRENCY_SYMBOL = "currencySymbol"

        /**
         * The program and the form are encoded with the same JsonCodec serializers that program
         * and subscribe decode them with, so both sides must change together.
         */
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
            .putExtra(EXTRA_PROGRAM, JsonCodec.json().encodeToString(OpenMembershipDetailResponse.Program.serializer(), program))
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
