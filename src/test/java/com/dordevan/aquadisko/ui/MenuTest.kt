/*
 * Robolectric tests of how the main menu treats the game saved under PREF_GAME_STAT. The play icon
 * and the reload button's visibility show whether a readable saved game exists. Play either stores
 * a fresh stat or continues the saved one, reload deletes it, and leaving the game screen writes
 * it back.
 */
package com.dordevan.aquadisko.ui

import android.view.View
import android.widget.ImageView
import com.dordevan.aquadisko.AppTest
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.game.GameStat
import com.dordevan.aquadisko.ui.menu.MainActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class MenuTest : AppTest() {

    /**
     * createdFromResId gives the resource the drawable was made from, so the play and continue
     * icons can be told apart.
     */
    private fun MainActivity.playIcon() = shadowOf(findViewById<ImageView>(R.id.buttonPlayIV)!!.drawable).createdFromResId

    private fun MainActivity.reloadVisibility() = findViewById<View>(R.id.buttonReload)!!.visibility

    @Test
    fun menuOffersPlayWithoutSavedGameAndContinueWithOne() {
        val fresh = menu()
        assertEquals(R.drawable.ic_action_play, fresh.playIcon())
        assertEquals(View.GONE, fresh.reloadVisibility())

        save(GameStat())
        val saved = menu()
        assertEquals(R.drawable.ic_action_continue, saved.playIcon())
        assertEquals(View.VISIBLE, saved.reloadVisibility())
    }

    @Test
    fun corruptSavedGameCountsAsNone() {
        // JSON that Gson can't parse must leave the menu as if nothing were saved.
        prefs.edit().putString("PREF_GAME_STAT", "{not a game").commit()
        val menu = menu()
        assertEquals(R.drawable.ic_action_play, menu.playIcon())
        assertEquals(View.GONE, menu.reloadVisibility())
    }

    @Test
    fun newGameStoresFreshStatAndOpensGameScreen() {
        val game = play(menu())

        val stored = Gson().fromJson(prefs.getString("PREF_GAME_STAT", null), GameStat::class.java)
        assertEquals(0L, stored.money)
        assertEquals("0K", game.text(R.id.tvMoney))
        assertEquals("Month 0", game.text(R.id.tvDate))
    }

    @Test
    fun continueOpensSavedGame() {
        val game = game(GameStat().apply { money = 1234; gameLevel = 7 })
        assertEquals("1234K", game.text(R.id.tvMoney))
        assertEquals("Month 7", game.text(R.id.tvDate))
    }

    @Test
    fun reloadRemovesSavedGame() {
        save(GameStat())
        val menu = menu()
        menu.findViewById<View>(R.id.buttonReload)!!.tap()
        assertNull(prefs.getString("PREF_GAME_STAT", null))
        assertEquals(View.GONE, menu.reloadVisibility())
        assertEquals(R.drawable.ic_action_play, menu.playIcon())
    }

    @Test
    fun leavingGameSavesItAndMenuOffersContinue() {
        // Cleared first, so the stat read at the end can only have come from leaving the game.
        prefs.edit().remove("PREF_GAME_STAT").commit()
        val game = play(menu())
        game.gameStat.theftLevel = 50
        tick()
        leave(game)

        // One tick at theft 50 from 0 gives 450, the same figure that GameTest expects.
        assertEquals(450L, Gson().fromJson(prefs.getString("PREF_GAME_STAT", null), GameStat::class.java).money)
        assertEquals(R.drawable.ic_action_continue, menu().playIcon())
    }
}
