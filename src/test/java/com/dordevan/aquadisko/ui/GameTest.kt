/*
 * Robolectric tests of the game screen built on AppTest. Each test saves a GameStat, opens
 * GameActivity through the menu and drives the timer one tick, or month, at a time. It then reads
 * the results from views, dialogs, toasts and gameStat. Purchases are fed straight into
 * App.billingRepository.onPurchasesUpdated as hand-written purchase JSON, so no store is involved.
 */
package com.dordevan.aquadisko.ui

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.AppTest
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.game.GameStat
import com.dordevan.aquadisko.game.PalaceProperty
import com.dordevan.aquadisko.game.PalaceType
import com.dordevan.aquadisko.ui.dashboard.DashboardFragment
import com.dordevan.aquadisko.ui.palace.PalaceFragment
import com.warkiz.widget.IndicatorSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class GameTest : AppTest() {

    /**
     * The fragment now in the container, used to tell which page the arrows have switched to.
     */
    private fun GameActivity.shown() = supportFragmentManager.findFragmentById(R.id.container_fragment)

    private fun GameActivity.showDashboard() {
        findViewById<View>(R.id.button_left)!!.tap()
    }

    private fun dialogMessage(): String {
        val dialog = latestDialog() as AlertDialog
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    /**
     * Sets theft and anger, then ticks, and returns the anger after the first tick that showed no
     * toast, since news shows as a toast. It gives up after 100 tries.
     */
    private fun angerAfterQuietTick(game: GameActivity, theftLevel: Int, anger: Double): Double {
        // A tick with random news adds its damage too: retry from the same anger until one has none.
        repeat(100) {
            game.gameStat.theftLevel = theftLevel
            game.gameStat.angryLevel = anger
            val toasts = ShadowToast.shownToastCount()
            tick()
            if (ShadowToast.shownToastCount() == toasts) return game.gameStat.angryLevel
        }
        throw AssertionError("every tick brought news")
    }

    private fun positive(dialog: AlertDialog = latestDialog() as AlertDialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Builds the Purchase from JSON in the billing library's own format, with a fixed result code
     * of OK.
     */
    private fun purchase(json: String) = App.billingRepository.onPurchasesUpdated(
            BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
            mutableListOf(Purchase(json, "signature")))

    @Test
    fun gameWithoutStatShowsLoadErrorWhoseOkCloses() {
        // An Intent with no extras carries no stat, so the screen can only report the load error.
        val game = launch(GameActivity::class.java, Intent())
        assertEquals("The saved game could not be read.", dialogMessage())
        positive()
        assertTrue(game.isFinishing)
    }

    @Test
    fun tickAdvancesMonthMoneyAndAnger() {
        // Starting from month 0 and 0K, the expected money fits nine times the theft level per
        // tick: theft 50 gives 450K here, and theft 15 gives 135 in moneyAndProgressRules.
        val game = game(GameStat().apply { theftLevel = 50 })
        game.showDashboard()
        tick()

        assertEquals("Month 1", game.text(R.id.tvDate))
        assertEquals("450K", game.text(R.id.tvMoney))
        // Theft 50 adds 0.8 anger; random news may add up to 0.5 more.
        assertTrue(game.gameStat.angryLevel >= 0.8 && game.gameStat.angryLevel < 1.3)
        assertEquals("${game.gameStat.angryLevel.toInt()}%", game.text(R.id.tv_value_angry))
    }

    @Test
    fun theftSliderSetsTheftLevel() {
        val game = game(GameStat())
        game.showDashboard()
        // Setting progress from code fires the stub's listener too, so no simulated drag is
        // needed.
        game.findViewById<IndicatorSeekBar>(R.id.seekbar_theft)!!.progress = 70
        assertEquals(70, game.gameStat.theftLevel)
    }

    @Test
    fun arrowsSwitchPalaceAndDashboard() {
        val game = game(GameStat())
        assertTrue(game.shown() is PalaceFragment)
        assertEquals("forest plot", game.text(R.id.tv_palace_name))
        game.showDashboard()
        assertTrue(game.shown() is DashboardFragment)
        // Checked explicitly because performClick in tap would also fire on a hidden view.
        assertTrue(game.findViewById<View>(R.id.button_right)!!.isShown)
        game.findViewById<View>(R.id.button_right)!!.tap()
        assertTrue(game.shown() is PalaceFragment)
    }

    @Test
    fun upgradeBuysNextPalaceOnlyWithEnoughMoney() {
        // 999 is one short of the 1000K price that the second case shows on the button.
        val poor = game(GameStat().apply { money = 999 })
        poor.findViewById<View>(R.id.buttonShop)!!.tap()
        positive()
        // The refusal comes only as a toast; the level and the money stay as they were.
        assertEquals("Not enough money", ShadowToast.getTextOfLatestToast())
        assertEquals(0, poor.gameStat.palaceLevel)
        assertEquals(999L, poor.gameStat.money)

        val game = game(GameStat().apply { money = 1200 })
        game.findViewById<View>(R.id.buttonShop)!!.tap()
        val dialog = latestDialog() as AlertDialog
        assertEquals("Buy for 1000K", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        positive(dialog)
        assertEquals(PalaceType.BASE_GROUND.ordinal, game.gameStat.palaceLevel)
        // 1200 minus the 1000 price leaves 200K, and the palace name moves from forest plot to
        // foundation.
        assertEquals("200K", game.text(R.id.tvMoney))
        assertEquals("foundation", game.text(R.id.tv_palace_name))
    }

    @Test
    fun shopBuysRoomOnlyWithEnoughMoney() {
        // At FULL_PALACE the shop opens the room list rather than the upgrade dialog used at lower
        // levels.
        val game = game(GameStat().apply { palaceLevel = PalaceType.FULL_PALACE.ordinal; money = 3000 })
        game.findViewById<View>(R.id.buttonShop)!!.tap()
        val list = latestDialog().findViewById<RecyclerView>(R.id.containerRecycleView)!!

        // Finds a child of the row at that adapter position; the row must already be laid out or
        // the !! throws.
        fun view(position: Int, id: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id)!!
        view(0, R.id.buyButton).tap()
        // 3000 buys the first room exactly, which leaves 0K for the refusal below.
        assertEquals(listOf(PalaceProperty.SWIMMING_POOL), game.gameStat.properties)
        assertEquals("0K", game.text(R.id.tvMoney))
        // The list is diffed off the main thread before the item shows as purchased.
        repeat(100) { if (view(0, R.id.buyButtonContainer).visibility == View.VISIBLE) { Thread.sleep(20); idle() } }
        assertEquals(View.INVISIBLE, view(0, R.id.buyButtonContainer).visibility)

        view(1, R.id.buyButton).tap()
        assertEquals("Not enough money", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(PalaceProperty.SWIMMING_POOL), game.gameStat.properties)
    }

    @Test
    fun pauseStopsTicksUntilOk() {
        val game = game(GameStat())
        // While paused, the tick advances the scheduler but gameLevel stays at 0; the dialog's OK
        // lets the next tick count.
        game.findViewById<View>(R.id.buttonPause)!!.tap()
        tick()
        assertEquals(0L, game.gameStat.gameLevel)
        latestDialog().findViewById<View>(R.id.buttonOk)!!.tap()
        tick()
        assertEquals(1L, game.gameStat.gameLevel)
    }

    @Test
    fun riotEndsGameAndOkClearsSavedGame() {
        // Theft 95 adds 15 per tick (see angerRules), taking 90 past 100, so anger is capped at
        // 100 and the riot dialog appears.
        val game = game(GameStat().apply { theftLevel = 95; angryLevel = 90.0 })
        tick()
        assertTrue(dialogMessage().startsWith("The people rose in a riot."))
        assertEquals(100.0, game.gameStat.angryLevel, 0.0)
        positive()
        // OK deletes the saved stat, so the menu offers a new game next time.
        assertNull(prefs.getString("PREF_GAME_STAT", null))
        assertTrue(game.isFinishing)
    }

    @Test
    fun fullProgressEndsInSuccessUnlessAngerMaxes() {
        val complete = GameStat().apply {
            palaceLevel = PalaceType.FULL_PALACE.ordinal
            // Top palace level plus every property is full progress, so a single tick ends the
            // game in success.
            properties.addAll(PalaceProperty.values())
        }
        game(complete)
        tick()
        assertEquals("The palace is complete.\nProgress: 100%\nMonths in power: 1", dialogMessage())

        // The same stat object with anger 99 and theft 100 is saved again; when both conditions
        // hold, the riot wins over success.
        game(complete.apply { theftLevel = 100; angryLevel = 99.0 })
        tick()
        assertTrue(dialogMessage().startsWith("The people rose in a riot."))
    }

    @Test
    fun purchasesAddMoneyAndCalmAnger() {
        val game = game(GameStat().apply { money = 100; angryLevel = 45.0 })
        // buy_coins adds 3000: 100 becomes 3100K.
        purchase("""{"productId":"buy_coins","purchaseState":0,"purchaseToken":"coins"}""")
        assertEquals("3100K", game.text(R.id.tvMoney))
        purchase("""{"productId":"suppress_aggression","purchaseState":0,"purchaseToken":"calm"}""")
        // suppress_aggression takes 10 off anger: 45 becomes 35.
        assertEquals(35.0, game.gameStat.angryLevel, 0.0)
        purchase("""{"productId":"buy_coins","purchaseState":4,"purchaseToken":"pending"}""")
        // The test expects purchase state 4 to grant nothing, so money stays at 3100.
        assertEquals(3100L, game.gameStat.money)
    }

    @Test
    fun angerRules() {
        val game = game(GameStat())
        // Theft levels on either side of each step change, paired with the anger one quiet tick
        // adds; for example, 60 adds 1.0 but 61 adds 3.0.
        val steps = mapOf(10 to 0.2, 11 to 0.3, 25 to 0.4, 40 to 0.5, 41 to 0.8, 60 to 1.0, 61 to 3.0, 80 to 4.0, 81 to 5.0, 91 to 15.0)
        // Each check restarts from anger 10, so the step is read off as the difference.
        steps.forEach { (theft, step) -> assertEquals("theft $theft", step, angerAfterQuietTick(game, theft, 10.0) - 10.0, 1e-9) }

        game.gameStat.angryLevel = 7.5
        // Calming from 7.5 would reach -2.5, but anger is expected to stop at 0.
        purchase("""{"productId":"suppress_aggression","purchaseState":0,"purchaseToken":"floor"}""")
        assertEquals(0.0, game.gameStat.angryLevel, 0.0)
    }

    @Test
    fun moneyAndProgressRules() {
        val game = game(GameStat().apply { palaceLevel = PalaceType.FULL_PALACE.ordinal; properties.add(PalaceProperty.GYM) })
        game.showDashboard()
        // FULL_PALACE with one property shows as 16% progress.
        assertEquals("16%", game.text(R.id.tv_value_game_progress))
        game.gameStat.theftLevel = 0
        tick()
        // With theft 0, a tick brings no money.
        assertEquals(0L, game.gameStat.money)
        game.gameStat.theftLevel = 15
        tick()
        assertEquals(135L, game.gameStat.money)
    }
}
