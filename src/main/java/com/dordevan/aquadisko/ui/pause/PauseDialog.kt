/*
 * Stops the game's money timer while a borderless dialog that cannot be cancelled is shown, and
 * restarts it when the dialog's view is destroyed. Both timer calls run only when the host
 * activity is a GameActivity. The OK button dismisses the dialog, which leads to the restart.
 */
package com.dordevan.aquadisko.ui.pause

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce
import com.dordevan.aquadisko.ui.GameActivity

class PauseDialog : DialogFragment() {

    lateinit var prefs: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_pause, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //остановить таймер денег
        if (activity is GameActivity) {
            (activity as GameActivity).stopTimer()
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Back presses and outside touches no longer dismiss the dialog, so OK is the only way out
        // and every exit reaches onDestroyView.
        isCancelable = false

        //закрыть окно
        requireView().findViewById<Button>(R.id.buttonOk).clickWithDebounce {
            dialog?.dismiss()
        }

        // This event is logged each time the view is created, including after recreation.
        App.firebaseAnalytics.logEvent("GAME_PAUSE", null)
    }

    //активировать таймер денег при закрытии диалога
    override fun onDestroyView() {
        super.onDestroyView()
        // This check matches the one in onViewCreated, so timer stop and start happen as a pair
        // only on a GameActivity host.
        if (activity is GameActivity) {
            (activity as GameActivity).startTimer()
        }
    }
}
