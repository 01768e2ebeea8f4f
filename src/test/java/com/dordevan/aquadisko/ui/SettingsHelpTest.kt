package com.dordevan.aquadisko.ui

import android.os.Looper
import android.view.View
import com.bitvale.switcher.SwitcherX
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.AppTest
import com.dordevan.aquadisko.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer

class SettingsHelpTest : AppTest() {

    @Test
    fun settingsShowSavedStateSaveTapsAndStartStopMusic() {
        // ShadowMediaPlayer needs media info before it can prepare a resource; an empty MediaInfo
        // lets MediaPlayer.create return a player instead of null.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        val app = RuntimeEnvironment.getApplication() as App
        prefs.edit().putBoolean("PREF_GAME_SOUNDS", false).putBoolean("PREF_GAME_MUSIC", true).commit()
        app.onCreate() // the app starts with these prefs
        assertTrue(app.musicPlayer!!.isPlaying)

        menu().findViewById<View>(R.id.buttonSettings)!!.tap()
        val sound = latestDialog().findViewById<SwitcherX>(R.id.switcherSound)!!
        val music = latestDialog().findViewById<SwitcherX>(R.id.switcherMusic)!!
        assertFalse(sound.isChecked)
        assertTrue(music.isChecked)

        // Turning music off releases the player, and stopSound then leaves the field null.
        music.tap()
        assertNull(app.musicPlayer)
        sound.tap()
        assertTrue(prefs.getBoolean("PREF_GAME_SOUNDS", false))
        app.onCreate() // a restart keeps the music off
        assertFalse(app.isMusicOn)
        assertNull(app.musicPlayer)

        music.tap()
        assertTrue(prefs.getBoolean("PREF_GAME_MUSIC", false))
        assertTrue(app.musicPlayer!!.isPlaying)
    }

    @Test
    fun helpWatchesAdDonatesNothingWithoutBillingAndCloses() {
        val menu = menu()
        menu.findViewById<View>(R.id.buttonHelp)!!.tap()
        val dialog = latestDialog()
        dialog.findViewById<View>(R.id.buttonWatchAd)!!.tap()
        dialog.findViewById<View>(R.id.buttonDonate)!!.tap()
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isNotEmpty())
        // No product details load under test, so donate has nothing to buy and starts no activity.
        assertTrue(App.billingRepository.skuMap.isEmpty())
        assertNull(shadowOf(menu).nextStartedActivity)

        dialog.findViewById<View>(R.id.buttonClose)!!.tap()
        assertFalse(dialog.isShowing)

        // An ad that loads after the dialog has closed is not shown, and the app does not crash.
        menu.findViewById<View>(R.id.buttonHelp)!!.tap()
        // performClick skips the idling that tap does, so the stub's delayed ad load is still
        // pending when the dialog closes.
        latestDialog().findViewById<View>(R.id.buttonWatchAd)!!.performClick()
        latestDialog().findViewById<View>(R.id.buttonClose)!!.performClick()
        val shown = ShadowLog.getLogsForTag("InterstitialAd").size
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(shown, ShadowLog.getLogsForTag("InterstitialAd").size)
    }
}
