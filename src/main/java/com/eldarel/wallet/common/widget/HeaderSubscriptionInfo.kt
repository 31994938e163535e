/*
 * Fills a header with a subscription's program name, price, struck-through real price and profit,
 * each set by its own setter. Price and real price follow the same path: the full string and the
 * part before the first slash are both passed to ExtraInfoCodec.decode. Each view is hidden when
 * its input is null or blank.
 */
package com.eldarel.wallet.common.widget

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.core.ExtraInfoCodec
import databinding.HeaderSubscriptionInfoBinding

class HeaderSubscriptionInfo: LinearLayout {
    private val binding: HeaderSubscriptionInfoBinding

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val inflater = LayoutInflater.from(context)
        binding = HeaderSubscriptionInfoBinding.inflate(inflater, this, true)
    }

    fun setPrice(price: String?) {
        if (price != null) {
            // For "9.99/month" pieces[0] is "9.99"; empty pieces left at the end by a trailing
            // slash are dropped.
            val pieces = price.split("/".toRegex()).dropLastWhile { it == "" }.toTypedArray()
            binding.price.text = ExtraInfoCodec.decode(price, pieces[0])
        }
        binding.price.visibility = if (price.isNullOrBlank()) GONE else VISIBLE
    }

    fun setProfit(profit: String?) {
        binding.profit.text = profit
        binding.profit.visibility = if (profit.isNullOrBlank()) GONE else VISIBLE
    }

    fun setProgramName(programName: String?) {
        binding.programName.text = programName
    }

    fun setRealPrice(realPrice: String?) {
        // Strike-through is added to the flags already on the paint.
        binding.realPrice.paintFlags = binding.realPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        if (realPrice != null) {
            val pieces = realPrice.split("/".toRegex()).dropLastWhile { it == "" }.toTypedArray()
            binding.realPrice.text = ExtraInfoCodec.decode(realPrice, pieces[0])
        }
        binding.realPrice.visibility = if (realPrice.isNullOrBlank()) GONE else VISIBLE
    }
}
