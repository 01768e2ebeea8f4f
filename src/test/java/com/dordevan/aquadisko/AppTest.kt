package com.dordevan.aquadisko

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.dordevan.aquadisko.game.GameStat
import com.dordevan.aquadisko.ui.GameActivity
import com.dordevan.aquadisko.ui.menu.MainActivity
import com.google.gson.Gson
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Runs the app as the manifest joins it, with the game timer on a scheduler that the test advances.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val timer = TestScheduler()
    private val controllers = mutableListOf<ActivityController<*>>()

    val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun useTestTimer() {
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun resetTimer() = RxJavaPlugins.reset()

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get()

    /** The user leaves the screen: it is paused and stopped. */
    fun leave(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop()
    }

    fun menu(): MainActivity = launch(MainActivity::class.java)

    /** The game screen that the menu's play button opens. */
    fun play(menu: MainActivity): GameActivity {
        menu.findViewById<View>(R.id.buttonPlay)!!.tap()
        return launch(GameActivity::class.java, shadowOf(menu).nextStartedActivity)
    }

    /** Saves this stat as the game that the menu continues. */
    fun save(stat: GameStat) = prefs.edit().putString("PREF_GAME_STAT", Gson().toJson(stat)).commit()

    /** The game screen as the menu's play button opens it, with this stat saved and handed on. */
    fun game(stat: GameStat): GameActivity {
        save(stat)
        return play(menu())
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** One month of the game timer. */
    fun tick() {
        timer.advanceTimeBy(5, TimeUnit.SECONDS)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** A tap past the click debounce. */
    fun View.tap() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        performClick()
        idle()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()
}
