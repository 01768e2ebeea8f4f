/*
 * Runs the menu screen, which chooses between starting a new game and continuing a saved one. That
 * choice rests on a GameStat stored as JSON under PREF_GAME_STAT in the default shared
 * preferences. onCreate sets up a fullscreen, always-on window and opens those preferences. Each
 * onResume reads the stored stat again, and loadGame switches the play icon, shows or hides the
 * reload button and rebinds every click handler. A new game writes a default GameStat before
 * launching GameActivity with the same JSON as an extra. Reload deletes the key and rebinds the
 * screen into the new-game state.
 */
package com.dordevan.aquadisko.ui.menu

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce
import com.dordevan.aquadisko.game.GameStat
import com.dordevan.aquadisko.ui.GameActivity
import com.dordevan.aquadisko.ui.help.HelpDialog
import com.dordevan.aquadisko.ui.settings.SettingsDialog

class MainActivity : AppCompatActivity() {
    companion object {
        const val LOG_TAG = "MainActivity"
    }

    /**
     * This is assigned in onCreate, which the activity lifecycle runs before onResume, so
     * loadGameStat can always read it.
     */
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.e(LOG_TAG, "=========================================================")
        Log.e(LOG_TAG, "                   Menu Screen")
        Log.e(LOG_TAG, "=========================================================")
        // A window feature must be requested before setContentView is called, otherwise Android
        // throws, so this order has to stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_main)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
    }

    /**
     * A null stat means there is no saved game: the play button shows the plain play icon and
     * reload is hidden. Otherwise it shows the continue icon and reload is visible.
     */
    private fun updateButtonsVisibility(savedGameStat: GameStat?) {
        if (savedGameStat == null) {
            findViewById<ImageView>(R.id.buttonPlayIV).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_play))
            findViewById<FrameLayout>(R.id.buttonReload).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.buttonPlayIV).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_continue))
            findViewById<FrameLayout>(R.id.buttonReload).visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // Reading the stat on every resume, not once in onCreate, keeps the buttons matched to
        // whatever PREF_GAME_STAT holds each time the menu comes back to the front.
        val stat = loadGameStat()
        Log.e(LOG_TAG, "[Menu] ========> stat={$stat}")
        loadGame(stat)
    }

    /**
     * Called from onResume and from the reload handler. Each call binds the play button to the
     * branch that matches savedGameStat, so the icon and the action stay in step.
     */
    private fun loadGame(savedGameStat: GameStat?) {
        updateButtonsVisibility(savedGameStat)
        if (savedGameStat == null) {
            findViewById<FrameLayout>(R.id.buttonPlay).clickWithDebounce {
                Log.e(LOG_TAG, "[Menu] ========> Create new game")
                App.firebaseAnalytics.logEvent("GAME_START", null)
                // The default stat is saved before the launch, so returning to the menu finds a
                // stored stat and shows the continue state.
                val gameStat = GameStat()
                val gameStatJson = Gson().toJson(gameStat)
                prefs.edit().putString("PREF_GAME_STAT", gameStatJson).apply()
                val intent = Intent(this, GameActivity::class.java)
                intent.putExtra(GameActivity.ARG_GAME_STAT, gameStatJson)
                startActivity(intent)
            }
        } else {
            // This handler keeps the savedGameStat it was bound with. That value is refreshed only
            // by the next onResume or by a reload.
            findViewById<FrameLayout>(R.id.buttonPlay).clickWithDebounce {
                val bundle = Bundle().apply {
                    val json = Gson().toJson(savedGameStat)
                    putString("STAT", json)
                }
                App.firebaseAnalytics.logEvent("GAME_CONTINUE", bundle)
                val intent = Intent(this, GameActivity::class.java)
                // The extra is the stat serialized again from the parsed object, not the raw
                // string kept in the preferences.
                intent.putExtra(GameActivity.ARG_GAME_STAT, Gson().toJson(savedGameStat))
                startActivity(intent)
            }
        }
        findViewById<FrameLayout>(R.id.buttonReload).clickWithDebounce {
            Log.e(LOG_TAG, "[Menu] ========> Reset game stat")
            // Removing the key and then calling loadGame(null) switches the screen to the new-game
            // state at once: plain play icon, reload hidden, and play bound to create a new game,
            // with no need to wait for onResume.
            prefs.edit().remove("PREF_GAME_STAT").apply()
            loadGame(null)
            App.firebaseAnalytics.logEvent("GAME_RESTART", null)
        }
        findViewById<FrameLayout>(R.id.buttonSettings).clickWithDebounce {
            SettingsDialog().show(supportFragmentManager, "settings")
        }
        findViewById<FrameLayout>(R.id.buttonHelp).clickWithDebounce {
            HelpDialog().show(supportFragmentManager, "help")
        }
    }

    private fun loadGameStat(): GameStat? {
        return try {
            // A missing key yields the default "", so an absent key and an empty value both lead
            // to null.
            val statJson = prefs.getString("PREF_GAME_STAT", "")
            if (statJson.isNullOrEmpty()) {
                return null
            }
            Gson().fromJson(statJson, GameStat::class.java)
        } catch (e: Exception) {
            return null
        }
    }
}
