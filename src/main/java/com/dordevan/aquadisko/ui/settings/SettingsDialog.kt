/*
 * Lets the player toggle sound and music in a borderless dialog that cannot be cancelled. Each
 * switch change is written both to the App singleton's flags and to default SharedPreferences.
 * Switches are first set from App's current flags and only then get listeners, so that initial
 * state is not written back. The music switch also starts or stops playback.
 */
package com.dordevan.aquadisko.ui.settings

import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button

import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager

import com.bitvale.switcher.SwitcherX
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce

class SettingsDialog : DialogFragment() {

    lateinit var prefs: SharedPreferences

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_settings, container, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        prefs = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // Only the OK button closes the dialog.
        isCancelable = false

        // If App.instance is null, the switches keep their layout defaults and toggling still
        // persists to prefs.
        val app = App.instance
        //применить начальное состояние свитчера
        app?.apply {
            requireView().findViewById<SwitcherX>(R.id.switcherSound).setChecked(isSoundOn)
            requireView().findViewById<SwitcherX>(R.id.switcherMusic).setChecked(isMusicOn)
        }

        //включить/выключить звуки
        requireView().findViewById<SwitcherX>(R.id.switcherSound).setOnCheckedChangeListener {
            app?.isSoundOn = it
            // The App flag changes at once, while apply() writes the preference asynchronously.
            prefs.edit().putBoolean("PREF_GAME_SOUNDS", it).apply()
        }
        //включить/выключить музыку
        requireView().findViewById<SwitcherX>(R.id.switcherMusic).setOnCheckedChangeListener {
            app?.isMusicOn = it
            prefs.edit().putBoolean("PREF_GAME_MUSIC", it).apply()
            // Only music controls playback here; turning sounds off just updates the flag.
            if (it) app?.playSound() else app?.stopSound()
        }

        //закрыть окно
        requireView().findViewById<Button>(R.id.buttonOk).clickWithDebounce {
            dialog?.dismiss()
        }

        App.firebaseAnalytics.logEvent("GAME_SETTINGS", null)
    }
}
