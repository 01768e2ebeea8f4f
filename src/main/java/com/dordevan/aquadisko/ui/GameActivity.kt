/*
 * Runs one game session on screen, from a game state that arrives as JSON in the intent. onCreate
 * parses that state into gameStat and shows the palace view. onResume and onPause start and stop
 * an RxJava interval whose ticks advance the game level, add money, raise anger and may show news,
 * then refresh the toolbar and whichever fragment fills the container. When anger hits 100 or
 * progress hits 100 the timer is disposed and a final dialog clears the saved state. Until then
 * each pause saves gameStat as JSON in the default shared preferences. EventBus events received
 * between onStart and onStop add coins or lower anger.
 */
package com.dordevan.aquadisko.ui

import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.preference.PreferenceManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.eventbus.DonateCoins
import com.dordevan.aquadisko.eventbus.SuppressAngry
import com.dordevan.aquadisko.ext.clickWithDebounce
import com.dordevan.aquadisko.game.GameFinishType
import com.dordevan.aquadisko.game.GameStat
import com.dordevan.aquadisko.game.News
import com.dordevan.aquadisko.game.PalaceProperty
import com.dordevan.aquadisko.game.PalaceType
import com.dordevan.aquadisko.ui.dashboard.DashboardFragment
import com.dordevan.aquadisko.ui.palace.PalaceFragment
import com.dordevan.aquadisko.ui.pause.PauseDialog
import com.dordevan.aquadisko.ui.settings.SettingsDialog
import com.dordevan.aquadisko.ui.shop.ShopFragment
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_game.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameActivity : AppCompatActivity() {
    lateinit var prefs: SharedPreferences
    /**
     * Set only when parseGameStat succeeds. It is changed on the main thread by onGameTick, the
     * upgrade dialog and both EventBus handlers.
     */
    lateinit var gameStat: GameStat
    /**
     * Set once the game has ended, so onResume does not restart the timer and onPause does not
     * save a finished game.
     */
    var gameFinishedFlag: Boolean = false
    /**
     * Replaced by each startTimer call and disposed by stopTimer or when the game ends.
     */
    lateinit var timerTask: Disposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.e("GameActivity", "=========================================================")
        Log.e("GameActivity", "                   Game Screen ")
        Log.e("GameActivity", "=========================================================")

        // The window feature has to be requested before setContentView, so these steps stay in
        // this order.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_game)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)

        val gameLoaded = parseGameStat(intent.extras)

        Log.e("GameActivity", "========> Parse args: Game stat")
        // On failure this returns before initUI, so no listeners are set and gameStat stays unset.
        // The dialog then closes the activity.
        if (!gameLoaded) {
            Log.e("GameActivity", "========> Parse args: Can't load game stat")
            showDialogCantLoadGame()
            return
        } else {
            Log.e("GameActivity", "========> Game successful loaded")
        }

        initUI()
        showToolbarMoney(gameStat.money)
        showToolbarDate(gameStat.gameLevel)
        showContainer(ContainerType.PALACE)

        // The banner ad is requested only inside the SDK's initialization callback.
        MobileAds.initialize(this) {
            adView.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Returns false when there are no extras or no ARG_GAME_STAT string. Otherwise Gson builds
     * gameStat from the JSON, and it throws if the text is malformed.
     */
    private fun parseGameStat(extras: Bundle?): Boolean {
        if (extras != null) {
            val gameStatJson = extras.getString(ARG_GAME_STAT)
            gameStatJson ?: return false
            val gson = Gson()
            gameStat = gson.fromJson(gameStatJson, GameStat::class.java)
            return true
        }
        return false
    }

    /**
     * The timer runs only while the activity is in the foreground, so game time stops in the
     * background.
     */
    override fun onResume() {
        super.onResume()
        if (!gameFinishedFlag) {
            startTimer()
        }
    }

    override fun onPause() {
        super.onPause()
        // The timer stops before the state is saved, so no later tick changes what is written.
        this.stopTimer()

        // The game stat is missing when it could not be loaded from the intent
        if (!gameFinishedFlag && ::gameStat.isInitialized) {
            prefs.edit().putString("PREF_GAME_STAT", Gson().toJson(gameStat)).apply()
        }
    }

    /**
     * Pairing register with onStop's unregister means the donation handlers get events only while
     * the activity is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun initUI() {
        // The navigation, shop and shield buttons start hidden. showContainer sets which ones are
        // visible for the chosen view.
        button_left.isVisible = false
        button_left.clickWithDebounce {
            showContainer(ContainerType.DASHBOARD)
        }
        button_right.isVisible = false
        button_right.clickWithDebounce {
            showContainer(ContainerType.PALACE)
        }

        buttonShop.isVisible = false
        updateBuyButtonState()
        buttonPause.clickWithDebounce {
            PauseDialog().show(supportFragmentManager, "pause")
        }
        buttonSettings.clickWithDebounce {
            SettingsDialog().show(supportFragmentManager, "settings")
        }

        buttonShield.isVisible = false
        buttonShield.clickWithDebounce {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.donate_title)
            val arrayAdapter = ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice)
            arrayAdapter.add(getString(R.string.donate_coins))
            arrayAdapter.add(getString(R.string.donate_suppress))
            // The value of which follows the order of the adapter entries above: 0 is the coin
            // pack and 1 is the aggression suppression. A SKU missing from skuMap makes the choice
            // do nothing.
            builder.setAdapter(arrayAdapter) { _, which ->
                when (which) {
                    0 -> {
                        if (App.billingRepository.skuMap.containsKey("buy_coins")) {
                            val sku = App.billingRepository.skuMap["buy_coins"]
                            sku?.let {
                                App.billingRepository.launchBillingFlow(this, it)
                            }
                        }
                    }
                    1 -> {
                        if (App.billingRepository.skuMap.containsKey("suppress_aggression")) {
                            val sku = App.billingRepository.skuMap["suppress_aggression"]
                            sku?.let {
                                App.billingRepository.launchBillingFlow(this, it)
                            }
                        }
                    }
                }

            }
            builder.show()
        }
    }

    /**
     * Swaps the fragment only when the wanted one is not already shown, so a repeated tap does
     * nothing. The palace view shows the left button and the shop. The dashboard shows the right
     * button and the shield.
     */
    private fun showContainer(containerType: ContainerType) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (containerType == ContainerType.PALACE && (currentFragment == null || currentFragment !is PalaceFragment)) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, PalaceFragment())
                    .commit()

            button_left.isVisible = true
            button_right.isVisible = false
            buttonShop.isVisible = true
            buttonShield.isVisible = false
            return
        }
        if (containerType == ContainerType.DASHBOARD && (currentFragment == null || currentFragment !is DashboardFragment)) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container_fragment, DashboardFragment())
                    .commit()

            button_left.isVisible = false
            button_right.isVisible = true
            buttonShop.isVisible = false
            buttonShield.isVisible = true
            return
        }
    }

    /**
     * The anger value reaches only a visible DashboardFragment. While the palace is shown the
     * update is dropped and the next tick sends it again.
     */
    private fun showAngryLevel(angryLevel: Double) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (currentFragment != null && currentFragment is DashboardFragment) {
            currentFragment.showCurrentAngry(angryLevel)
            return
        }
    }

    private fun showGameProgress(gameProgress: Int) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (currentFragment != null && currentFragment is DashboardFragment) {
            currentFragment.showGameProgress(gameProgress)
            return
        }
    }

    /**
     * Called after an upgrade so a visible PalaceFragment redraws at the new level.
     */
    internal fun showPalace(palaceLevel: Int) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container_fragment)
        if (currentFragment != null && currentFragment is PalaceFragment) {
            currentFragment.showPalaceLevel(palaceLevel)
            return
        }
    }

    private fun showNews(news: News) {
        // news.description is a string resource id. Its text and news.damage fill the toast
        // message.
        val title = getString(news.description)
        val description = getString(R.string.dialog_news_description, title, news.damage)
        Toast.makeText(this, description, Toast.LENGTH_LONG).show()
    }

    private fun showDialogGameFinished(gameFinishType: GameFinishType) {
        Log.e("GameActivity", "[Game] ========> finished, reason ={$gameFinishType}")
        // The flag is set first, so a pause caused by the dialog or the ad neither restarts the
        // timer nor saves the finished state.
        gameFinishedFlag = true
        val buttonText = getString(gameFinishType.textId)
        val params = Bundle().apply {
            putString("STAT", gameStat.toString())
        }
        // The whole stat is sent to analytics as its toString text.
        App.firebaseAnalytics.logEvent("GAME_FINISHED", params)

        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_game_finish_title)
                .setMessage(getString(R.string.dialog_game_finish_description, buttonText, getGameProgress(), gameStat.gameLevel))
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    prefs.edit().remove("PREF_GAME_STAT").apply()
                    dialog.dismiss()
                    finish()
                }
                .setCancelable(false)
                .show()

        // The interstitial loads while the dialog is open and is shown over it once it arrives. A
        // failed load is ignored.
        InterstitialAd.load(this, getString(R.string.full_id),
                AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                interstitialAd.show(this@GameActivity)
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            }
        })
    }

    private fun showDialogCantLoadGame() {
        Log.e("GameActivity", "[Game] ========> error: Can't load game stats")
        AlertDialog.Builder(this)
                .setTitle(R.string.dialog_game_load_error_title)
                .setMessage(R.string.dialog_game_load_error_description)
                .setPositiveButton(R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                    finish()
                }
                .setCancelable(false)
                .show()
    }

    /**
     * While the palace level is BASE_GROUND or FOREST, the shop button offers an upgrade to the
     * next PalaceType constant. At any other level it opens ShopFragment. The listener is set
     * again on every call, so calling this after an upgrade changes both the icon and the action.
     */
    internal fun updateBuyButtonState() {
        if (gameStat.palaceLevel == PalaceType.BASE_GROUND.ordinal || gameStat.palaceLevel == PalaceType.FOREST.ordinal) {
            buttonShopIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_upgrade))
            buttonShop.clickWithDebounce {
                val currentPalace = getString(PalaceType.values()[gameStat.palaceLevel].textId)

                // The next palace is the enum constant whose ordinal is one above the current
                // palaceLevel.
                val nextPalace = PalaceType.values()[gameStat.palaceLevel + 1]
                val nextText = getString(PalaceType.values()[gameStat.palaceLevel + 1].textId)

                AlertDialog.Builder(this)
                        .setTitle(R.string.dialog_game_upgrade_title)
                        .setMessage(getString(R.string.dialog_game_upgrade_description, currentPalace, nextText))
                        .setPositiveButton(getString(R.string.buy, nextPalace.costK)) { dialog, _ ->
                            if (gameStat.money >= nextPalace.costK) {
                                gameStat.palaceLevel = nextPalace.ordinal
                                gameStat.money = gameStat.money - nextPalace.costK
                                showToolbarMoney(gameStat.money)
                                showPalace(gameStat.palaceLevel)
                                updateBuyButtonState()
                            } else {
                                Toast.makeText(this, R.string.dialog_game_upgrade_error_not_enough_money, Toast.LENGTH_LONG).show()
                            }
                            dialog.dismiss()
                        }
                        .setNegativeButton(R.string.cancel) { dialog, _ ->
                            dialog.dismiss()
                        }
                        .show()
            }
        } else {
            buttonShopIV.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_action_buy))
            buttonShop.clickWithDebounce {
                ShopFragment.newInstance().show(supportFragmentManager, "dialog")
            }
        }
    }

    fun showToolbarMoney(moneyK: Long) {
        tvMoney.text = getString(R.string.game_stat_money, moneyK)
    }

    private fun showToolbarDate(gameLevel: Long) {
        tvDate.text = getString(R.string.game_stat_level, gameLevel)
    }

    /**
     * The first tick fires 5 seconds after start and then every 5 seconds, so each resume waits a
     * full period. The level is read on the io thread, but onGameTick applies it on the main
     * thread.
     */
    fun startTimer() {
        Log.e("GameActivity", "[Timer] ========> Started")
        // Every tick emits the next game level; errors are ignored
        timerTask = Observable.interval(5, 5, TimeUnit.SECONDS)
                .flatMap {
                    Observable.create<Long> { emitter ->
                        Log.e("GameActivity", "[Timer] ############## Tick ##############")
                        Log.e("GameActivity", "[Timer] Tick { Old level: ${gameStat.gameLevel}}")
                        emitter.onNext(gameStat.gameLevel + 1)
                        emitter.onComplete()
                        Log.e("GameActivity", "[Timer] Tick { New date: ${gameStat.gameLevel + 1}}")
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ newDate ->
                    onGameTick(newDate)
                }, {})
    }

    fun stopTimer() {
        // Skips disposing and logging when the timer is already disposed, for example after the
        // game ended.
        if (!timerTask.isDisposed) {
            timerTask.dispose()
            Log.e("GameActivity", "[Timer] ========> Stopped")
        }
    }

    /**
     * Applies one tick. Example: with theftLevel 50, money rises by 900*50/100 = 450 and anger by
     * 0.8. Both the tick's anger and any news damage are capped at 100.
     */
    private fun onGameTick(newDate: Long) {
        Log.e("GameActivity", "[Timer] Tick { Old stat: $gameStat}")

        gameStat.gameLevel = newDate
        gameStat.money += if (gameStat.theftLevel == 0) 0 else calculateMoneyPerMonth()

        val angryStep = calculateAngryStep()
        if (gameStat.angryLevel + angryStep >= 100.0) {
            gameStat.angryLevel = 100.0
        } else {
            gameStat.angryLevel += angryStep
        }

        News.generateNewsOrNull()?.let {
            if (gameStat.angryLevel + it.damage >= 100.0) {
                gameStat.angryLevel = 100.0
            } else {
                gameStat.angryLevel += it.damage
            }
            showNews(it)
        }


        // The views are refreshed before the end checks, so the final values show behind the
        // finish dialog.
        showToolbarDate(gameStat.gameLevel)
        showToolbarMoney(gameStat.money)
        showAngryLevel(gameStat.angryLevel)
        showGameProgress(getGameProgress())

        // Riot is checked before success, so a tick that reaches both ends the game as RIOT.
        // Disposing here stops further ticks before the dialog opens.
        if (gameStat.angryLevel == 100.0) {
            timerTask.dispose()
            showDialogGameFinished(GameFinishType.RIOT)
            return
        }

        if (getGameProgress() == 100) {
            timerTask.dispose()
            showDialogGameFinished(GameFinishType.SUCCESS)
            return
        }

        Log.e("GameActivity", "[Timer] Tick { New stat: $gameStat}")
    }

    /**
     * Anger added per tick, in steps by theftLevel. For example, 35 falls in 31..40 and gives 0.5,
     * and 95 gives 15.0. Values outside 0..100 add nothing.
     */
    private fun calculateAngryStep(): Double = when (gameStat.theftLevel) {
        in 0..10 -> 0.2
        in 11..20 -> 0.3
        in 21..30 -> 0.4
        in 31..40 -> 0.5
        in 41..50 -> 0.8
        in 51..60 -> 1.0
        in 61..70 -> 3.0
        in 71..80 -> 4.0
        in 81..90 -> 5.0
        in 91..100 -> 15.0
        else -> 0.0
    }

    private fun calculateMoneyPerMonth(): Int {
        // Integer math drops the remainder. With theftLevel 33, 900*33/100 = 29700/100 = 297.
        return 900 * gameStat.theftLevel / 100
    }

    /**
     * Progress is a whole-number percent: palaceLevel plus the number of owned properties, out of
     * the FULL_PALACE ordinal plus the count of PalaceProperty values. If that total were 8 and
     * the current count 7, the result would be 700/8 = 87, because the division floors.
     */
    fun getGameProgress(): Int {
        val fullGame = PalaceType.FULL_PALACE.ordinal + PalaceProperty.values().size
        val currentProgress = gameStat.palaceLevel + gameStat.properties.size
        return (currentProgress * 100) / fullGame
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDonateCoins(event: DonateCoins) {
        synchronized(gameStat) {
            gameStat.money += 3000
            showToolbarMoney(gameStat.money)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDonateSuppressAngry(event: SuppressAngry) {
        synchronized(gameStat) {
            if (gameStat.angryLevel - 10 <= 0) {
                gameStat.angryLevel = 0.0
            } else {
                gameStat.angryLevel -= 10
            }
            showAngryLevel(gameStat.angryLevel)
        }
    }

    companion object {
        /**
         * The extras key under which the starting intent passes the game state as JSON, read by
         * parseGameStat.
         */
        const val ARG_GAME_STAT: String = "ARG_GAME_STAT"
    }
}
