/*
 * Shows the outcome of a payment from the intent's extras, which the companion's builders put. An
 * order extra fills the amount and order id and hides the recipient and note. A transfer extra
 * fills the amount, the recipient line, the note and the transaction id. Both extras are read in
 * turn, so when both are present the transfer's texts are set last. Done only finishes the
 * activity.
 */
package com.eldarel.wallet.ui.payment

import android.content.Intent
import android.os.Bundle
import app.core.AmountFormatter
import com.eldarel.common.model.network.response.CreateOrderResponse
import com.eldarel.common.model.network.response.ResponseTransferProcess
import com.eldarel.wallet.R
import com.eldarel.wallet.base.BaseActivity
import com.eldarel.wallet.databinding.ActivityPaymentSuccessBinding
import com.eldarel.wallet.utils.hide
import core.TextFormatter
import masking.MaskUtils

/** A done payment: what was sent, to whom, and what they received. Done closes it. */
class PaymentSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPaymentSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btDone.setOnClickListener { finish() }

        @Suppress("DEPRECATION")
        (intent.getSerializableExtra(EXTRA_ORDER) as? CreateOrderResponse)?.let { order ->
            binding.tvAmount.text = getString(R.string.order_paid, AmountFormatter.formatCurrency(order.total ?: 0.0))
            binding.tvRecipient.hide()
            binding.tvNote.hide()
            binding.tvTransactionId.text = getString(R.string.order_id, order.orderId)
        }
        @Suppress("DEPRECATION")
        val transfer = intent.getSerializableExtra(EXTRA_TRANSFER) as? ResponseTransferProcess ?: return
        val recipient = transfer.recipient
        // A missing recipient or phone gives an empty string, which the name list below then
        // drops.
        val phone = recipient?.phone.orEmpty()
        // The phone is formatted in full only when the plain flag was put as true; otherwise
        // MaskUtils.mask is applied with 4.
        val shownPhone = if (intent.getBooleanExtra(EXTRA_PLAIN, false)) TextFormatter.formatPhone(phone) else MaskUtils.mask(phone, 4)
        binding.tvAmount.text =
            getString(R.string.transfer_sent, AmountFormatter.formatBalance(transfer.isPoint, transfer.isStamp, transfer.amount))
        binding.tvRecipient.text = getString(
            R.string.transfer_received,
            listOfNotNull(recipient?.name, shownPhone.ifEmpty { null }).joinToString(" "),
            AmountFormatter.format(transfer.receivedAmount) + " " + recipient?.programName.orEmpty(),
        )
        // A null or empty note hides its view instead of showing a blank line.
        if (transfer.note.isNullOrEmpty()) binding.tvNote.hide() else binding.tvNote.text = transfer.note
        binding.tvTransactionId.text = getString(R.string.transfer_id, transfer.transactionId)
    }

    /**
     * The keys link the builders below with onCreate, so renaming one changes both sides together.
     */
    companion object {
        private const val EXTRA_TRANSFER = "transfer"
        private const val EXTRA_PLAIN = "plain"
        private const val EXTRA_ORDER = "order"

        /** The arguments of the screen for a made order. */
        fun createBundle(response: CreateOrderResponse): Bundle = Bundle().apply { putSerializable(EXTRA_ORDER, response) }

        /** isPlain: the recipient's phone shows in full, else masked. */
        fun createIntent(response: ResponseTransferProcess, isPlain: Boolean): Intent =
            Intent().putExtra(EXTRA_TRANSFER, response).putExtra(EXTRA_PLAIN, isPlain)
    }
}
