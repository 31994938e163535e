package com.eldarel.wallet.common.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import net.cachapa.expandablelayout.ExpandableLayout

class TimerExpandableLayout(context: Context, attrs: AttributeSet?) : ExpandableLayout(context, attrs) {
    private var timer: CountDownTimer? = null

    private fun createTimer(timeInMilis: Long, animate: Boolean): CountDownTimer {
        return ExpandTimer(timeInMilis, this, animate)
    }

    /**
     * Each call cancels the running timer, builds a new ExpandTimer for this layout, stores it, and
     * starts it.
     */
    fun startTimer(timeInMilis: Long, animate: Boolean) {
        timer?.cancel()
        e()
        this.timer = createTimer(timeInMilis, animate)
        timer?.start()
    }
}
