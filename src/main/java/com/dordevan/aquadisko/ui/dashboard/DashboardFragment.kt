/*
 * Shows the theft, anger and progress gauges, reading them from the host GameActivity's gameStat
 * and getGameProgress once the view exists. The theft seekbar writes each change straight back
 * into that same gameStat, so the fragment and the activity share one state object. The public
 * refresh methods use requireView, so they must only be called while the view exists, or they
 * throw IllegalStateException.
 */
package com.dordevan.aquadisko.ui.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ui.GameActivity
import com.warkiz.widget.IndicatorSeekBar
import com.warkiz.widget.OnSeekChangeListener
import com.warkiz.widget.SeekParams

class DashboardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the fragment is hosted by any other activity, this check fails and the widgets keep
        // their layout defaults.
        if (activity is GameActivity) {
            showCurrentTheft((activity as GameActivity).gameStat.theftLevel)
            showCurrentAngry((activity as GameActivity).gameStat.angryLevel)
            showGameProgress((activity as GameActivity).getGameProgress())
        }
    }

    fun showCurrentAngry(angryLevel: Double) {
        requireView().findViewById<CircularProgressBar>(R.id.progressBarAngry).setProgress(angryLevel.toFloat())
        // The bar gets the fractional value, but the label truncates it, so 42.9 shows as 42.
        requireView().findViewById<TextView>(R.id.tv_value_angry).text = getString(R.string.screen_dashboard_angry_value, angryLevel.toInt())
    }

    private fun showCurrentTheft(theftLevel: Int) {
        // The progress is set before the listener is attached, so this first value isn't echoed
        // back into gameStat.
        requireView().findViewById<IndicatorSeekBar>(R.id.seekbar_theft).setProgress(theftLevel.toFloat())
        requireView().findViewById<IndicatorSeekBar>(R.id.seekbar_theft).setOnSeekChangeListener(object : OnSeekChangeListener {
            override fun onSeeking(seekParams: SeekParams?) {
                // The seekbar reports an Int progress, and each drag step overwrites theftLevel at
                // once, with no commit on release.
                if (activity is GameActivity && seekParams != null) {
                    (activity as GameActivity).gameStat.theftLevel = seekParams.progress
                }
            }

            override fun onStartTrackingTouch(seekBar: IndicatorSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: IndicatorSeekBar?) {

            }
        })
    }

    fun showGameProgress(gameProgress: Int) {
        requireView().findViewById<CircularProgressBar>(R.id.progressBarGameProgress).setProgress(gameProgress.toFloat())
        requireView().findViewById<TextView>(R.id.tv_value_game_progress).text = getString(R.string.screen_dashboard_game_progress_value, gameProgress)
    }

}
