/*
 * Adds a debounced click handler to a view. Every tap plays the key-click sound when sound is on,
 * even a tap that is then ignored. The action runs only if at least debounceTime ms have passed
 * since the last accepted tap and App.context is set.
 */
package com.dordevan.aquadisko.ext

import android.content.Context
import android.media.AudioManager
import android.os.SystemClock
import android.view.View
import com.dordevan.aquadisko.App

inline fun View.clickWithDebounce(debounceTime: Long = 600L, crossinline action: () -> Unit) {
    this.setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = 0

        override fun onClick(v: View) {
            if (App.instance?.isSoundOn == true) {
                val am = App.context?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                am.playSoundEffect(AudioManager.FX_KEY_CLICK, 1f)
            }
            if ((SystemClock.elapsedRealtime() - lastClickTime) < debounceTime) return
            else if (App.context != null) action()
            // This is reached only for accepted taps, so rapid ignored taps don't push the window
            // forward.
            lastClickTime = SystemClock.elapsedRealtime()
        }
    })
}
