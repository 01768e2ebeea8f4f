// Stand-in for IndicatorSeekBar (com.warkiz, not served here): a 0..100 SeekBar that reports
// each change of progress to its OnSeekChangeListener.
package com.warkiz.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar

class IndicatorSeekBar(context: Context, attrs: AttributeSet?) : SeekBar(context, attrs) {

    init {
        max = 100
    }

    fun setProgress(progress: Float) {
        setProgress(progress.toInt())
    }

    fun setOnSeekChangeListener(listener: OnSeekChangeListener) {
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Only the progress is passed on; the library's SeekParams also carries fields
                // such as fromUser, which this stub never fills.
                listener.onSeeking(SeekParams(progress))
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                listener.onStartTrackingTouch(this@IndicatorSeekBar)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                listener.onStopTrackingTouch(this@IndicatorSeekBar)
            }
        })
    }
}
