/*
 * Starts PinActivity with a request and turns its answer into a Result. RESULT_OK gives Success
 * with whatever PinActivity put under EXTRA_RESULT. Any other code, going back included, gives
 * Cancelled. Input also travels as a Bundle through toBundle and from, so a screen can take it as
 * arguments and rebuild it.
 */
package com.eldarel.wallet.ui.pin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.activity.result.contract.ActivityResultContract
import com.eldarel.wallet.model.PhoneNumber

/**
 * Asks for the user's PIN in PinActivity, which sends the request with it to the backend. The backend's answer is
 * the result; going back gives Cancelled.
 */
class PinContract : ActivityResultContract<PinContract.Input, PinContract.Result>() {
    /** id: the user's id; request: one that PinActivity knows how to send. */
    class Input(val id: String?, val phoneNumber: PhoneNumber?, val request: java.io.Serializable) {
        /** As a screen's arguments. */
        fun toBundle(): Bundle = bundleOf(ID to id, PHONE to phoneNumber?.fullNumber(), REQUEST to request)

        companion object {
            // These keys link toBundle only with from; the intent to PinActivity uses that
            // activity's own extras.
            private const val ID = "id"
            private const val PHONE = "phone"
            private const val REQUEST = "request"

            // The non-null cast fails when the bundle holds no request, so from needs a bundle
            // made by toBundle.
            @Suppress("DEPRECATION")
            fun from(args: Bundle) =
                Input(args.getString(ID), args.getString(PHONE)?.let { PhoneNumber.parse(it) }, args.getSerializable(REQUEST) as java.io.Serializable)
        }
    }

    sealed class Result {
        /**
         * data is untyped: the caller casts it to the response type of the request it sent, and it
         * is null when the result intent had no such extra.
         */
        data class Success(val data: Any?) : Result()

        object Cancelled : Result()
    }

    override fun createIntent(context: Context, input: Input): Intent =
        PinActivity.createRequestIntent(context, input.id, input.phoneNumber, input.request)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): Result =
        if (resultCode == Activity.RESULT_OK) Result.Success(intent?.extras?.get(PinActivity.EXTRA_RESULT)) else Result.Cancelled
}
