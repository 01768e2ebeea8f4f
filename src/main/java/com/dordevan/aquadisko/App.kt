/*
 * Application subclass that, on creation, publishes itself and its context in companion fields and
 * loads the sound and music flags from the default prefs. It also creates analytics and the
 * billing repository, and starts music when the music flag is on. The music player is shared
 * state: playSound makes it once and then restarts it. stopSound releases it and clears the field,
 * so the next playSound must build a fresh one.
 */
package com.dordevan.aquadisko

import android.app.Application
import android.content.Context
import android.media.MediaPlayer
import androidx.preference.PreferenceManager
import com.dordevan.aquadisko.billing.BillingRepository
import com.google.firebase.analytics.FirebaseAnalytics

class App : Application() {

    var isSoundOn = true
    var isMusicOn = true

    /**
     * The looping background music; null while it is stopped or when the sound can't be played.
     */
    var musicPlayer: MediaPlayer? = null
        private set

    override fun onCreate() {
        super.onCreate()
        instance = this
        context = applicationContext

        // The settings dialog writes these prefs, so the choice survives a restart.
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        isSoundOn = prefs.getBoolean("PREF_GAME_SOUNDS", true)
        isMusicOn = prefs.getBoolean("PREF_GAME_MUSIC", true)

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        billingRepository = BillingRepository(this)

        if (isMusicOn) playSound()
    }

    fun playSound() {
        if (musicPlayer == null) {
            // create may return null; start is then skipped, and the next call tries create again.
            musicPlayer = MediaPlayer.create(this, R.raw.music)?.apply { isLooping = true }
        }
        musicPlayer?.start()
    }

    fun stopSound() {
        musicPlayer?.release()
        musicPlayer = null
    }

    companion object {
        var instance: App? = null
        var context: Context? = null
        lateinit var firebaseAnalytics: FirebaseAnalytics
        lateinit var billingRepository: BillingRepository
    }
}
