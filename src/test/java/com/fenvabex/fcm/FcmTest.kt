/*
 * Robolectric tests of the anti-addiction flow on the game screen, talking over HTTP to a
 * FcmServiceStub started fresh for each test. A test may seed a verified user, or restart the stub
 * with another delay, limit or clock. It then starts the game screen and drives the real-name form
 * and the CustomDialog by view ids. T.await waits for network replies, and the test checks the
 * toasts, the messages sent to the engine, the saved user and the FcmWorker job.
 */
package com.fenvabex.fcm

import android.app.Activity
import android.app.DialogFragment
import android.net.ConnectivityManager
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import com.fenvabex.T
import com.fenvabex.account.R
import com.fenvabex.fcm.data.AccDataCenter
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.login.LoginActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubserver.FcmServiceStub
import wj.utils.WJUtils
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset.UTC

const val KEY = "2b7e151628aed2a6abf7158809cf4f3c"
const val ADULT = "110101199003071233"
const val JUVENILE = "110101201506152342"
/**
 * 12:30 UTC on the Friday is 20:30 in Beijing, inside juvenile play time. The Monday clock is
 * 10:00 in Beijing, outside it.
 */
val FRIDAY_2030: Clock = Clock.fixed(Instant.parse("2024-06-07T12:30:00Z"), UTC)
val MONDAY_1000: Clock = Clock.fixed(Instant.parse("2024-06-10T02:00:00Z"), UTC)

/**
 * Every stub binds port 18180, so a running one must be stopped before another starts.
 */
fun serve(delay: Long = 0, limit: Int = 5, clock: Clock = FRIDAY_2030) =
    FcmServiceStub(18180, "fenvabex-security", KEY, delay, limit, clock).apply { start() }

@RunWith(RobolectricTestRunner::class)
class FcmTest {
    private lateinit var stub: FcmServiceStub

    @Before
    fun setUp() {
        T.reset()
        stub = serve()
    }

    @After
    fun tearDown() = stub.stop()

    private fun restart(delay: Long = 0, limit: Int = 5, clock: Clock = FRIDAY_2030) {
        stub.stop()
        stub = serve(delay, limit, clock)
    }

    /**
     * 3000 ms of virtual time lets the module's delayed start open its first dialog.
     */
    private fun start() = T.game().get().also { T.idle(3000) }

    private fun dialog(game: Activity, tag: String) = game.fragmentManager.findFragmentByTag(tag) as DialogFragment?

    private fun content(game: Activity) = dialog(game, "CustomDialog")!!.view!!.findViewById<TextView>(R.id.tv_content).text.toString()

    private fun click(game: Activity, id: Int) = dialog(game, "CustomDialog")!!.view!!.findViewById<View>(id).performClick()

    private fun submit(form: View, name: String, id: String) {
        form.findViewById<EditText>(R.id.et_name).setText(name)
        form.findViewById<EditText>(R.id.et_num).setText(id)
        form.findViewById<View>(R.id.tv_submit).performClick()
    }

    private fun form(game: Activity) = dialog(game, "RealNameDialog")!!.view!!

    /**
     * A user saved with a pi skips the form, which the juvenile tests rely on.
     */
    private fun verified(id: String) = AccDataCenter.saveCurrentUser(T.app, User("u").apply {
        realNameInfo.name = "张三"; realNameInfo.idNum = id; realNameInfo.pi = "pi"
    })

    /**
     * The stub records reports on its own thread, hence the lock on it.
     */
    private fun reported(bt: Int) = synchronized(stub) { stub.reports.any { it.getInt("bt") == bt } }

    private fun s(id: Int) = T.app.getString(id)

    @Test
    fun anUnverifiedPlayerGetsTheFormWhoseSubmitWaitsForAChineseNameAndAnIdNumber() {
        // Submit stays disabled until both a Chinese name and a full 18-character number are
        // typed.
        val form = form(start())
        val (submit, name, num) = listOf(R.id.tv_submit, R.id.et_name, R.id.et_num).map { form.findViewById<TextView>(it) }
        assertFalse(submit.isEnabled)
        name.text = "Tom"
        num.text = ADULT
        assertFalse(submit.isEnabled)
        num.text = ADULT.dropLast(1)
        name.text = "张三"
        assertFalse(submit.isEnabled)
        num.text = ADULT
        assertTrue(submit.isEnabled)
    }

    @Test
    fun anAdultCheckPassesTheGame() {
        submit(form(start()), "张三", ADULT)
        // The check runs over HTTP on another thread, so the test waits for the pass message.
        T.await { "8002|fcm_pass" in T.sent() }
        assertEquals(s(R.string.fcm_auth_success_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCheckInProgressIsQueriedAfterFiveSecondsAndFinishes() {
        // With delay 300 the first answer leaves the check in progress: the query dialog opens and
        // the user stays unfinished. After the 300 ms sleep, the query due at 5000 ms finds the
        // check done and fills in pi.
        restart(delay = 300, clock = Clock.systemUTC())
        val game = start()
        submit(form(game), "张三", ADULT)
        T.await { dialog(game, "QueryAuthResultDialog") != null }
        assertTrue(AccDataCenter.getCurrentUser(T.app)!!.realNameInfo.unfinished)
        Thread.sleep(300)
        T.idle(5000)
        T.await { AccDataCenter.getCurrentUser(T.app)!!.realNameInfo.pi.isNotEmpty() }
        assertTrue("8002|fcm_pass" in T.sent())
    }

    @Test
    fun aQueryStillWaitingWhenTheGameScreenClosesIsNotMade() {
        restart(delay = 300, clock = Clock.systemUTC())
        val controller = T.game()
        T.idle(3000)
        submit(form(controller.get()), "张三", ADULT)
        T.await { dialog(controller.get(), "QueryAuthResultDialog") != null }
        // Destroying the screen before the 5-second query is due must stop it. The extra idling
        // gives any stray request time to land.
        controller.pause().stop().destroy()
        Thread.sleep(300)
        T.idle(5000)
        repeat(50) { Thread.sleep(10); T.idle() }
        assertTrue(AccDataCenter.getCurrentUser(T.app)!!.realNameInfo.unfinished)
    }

    @Test
    fun eachFailedCheckShowsItsOwnText() {
        restart(limit = 2)
        var other = 0
        FcmRepository.realName("other", "李四", ADULT, object : FcmRepository.ApiCallback {
            override fun onResult(code: Int, data: Any?) { other = code }
        })
        // Another uid first passes with the same number. After that, each submission must show its
        // own toast in turn.
        T.await { other == FcmRepository.CODE_SUCCESS }
        val form = form(start())
        for ((id, text) in listOf(ADULT to R.string.fcm_auth_failed1, "110101199003071234" to R.string.fcm_auth_failed2,
                ADULT to R.string.fcm_auth_failed3, ADULT to R.string.fcm_auth_failed5)) {
            // The last submission runs with the stub stopped, so the request cannot reach it.
            if (text == R.string.fcm_auth_failed5) stub.stop()
            submit(form, "张三", id)
            T.await { ShadowToast.getTextOfLatestToast() == s(text) }
        }
    }

    @Test
    fun aJuvenileOutsidePlayTimeIsSentAwayAfterTheCountdown() {
        restart(clock = MONDAY_1000)
        verified(JUVENILE)
        val game = start()
        // The countdown starts at 6 and reads 1 after 5000 ms. The exit message 16| goes out at
        // the sixth second, and the screen finishes with it.
        T.await { dialog(game, "CustomDialog") != null }
        assertEquals(s(R.string.fcm_juvenile_night_policy), content(game))
        val countdown = dialog(game, "CustomDialog")!!.view!!.findViewById<TextView>(R.id.tv_countdown)
        assertEquals(T.app.getString(R.string.button_exit_count_down, 6), countdown.text.toString())
        T.idle(5000)
        assertEquals(T.app.getString(R.string.button_exit_count_down, 1), countdown.text.toString())
        assertFalse("16|" in T.sent())
        T.idle(1000)
        assertTrue("16|" in T.sent())
        assertTrue(game.isFinishing)
    }

    @Test
    fun aJuvenileInPlayTimeIsReportedOnlineAndPolledUntilTheGameScreenCloses() {
        verified(JUVENILE)
        val controller = T.game()
        T.idle(3000)
        // bt 1 is reported when the juvenile comes online. The FcmWorker job stays enqueued until
        // destroy reports bt 0 and cancels it.
        T.await { reported(1) }
        val work = { WorkManager.getInstance(T.app).getWorkInfosByTag("FcmWorker").get().single().state }
        assertEquals(State.ENQUEUED, work())
        assertNull(dialog(controller.get(), "CustomDialog"))
        controller.pause().stop().destroy()
        T.await { reported(0) }
        assertEquals(State.CANCELLED, work())
    }

    @Test
    fun aJuvenileWithoutNetworkGetsThePolicyErrorWhoseButtonExits() {
        verified(JUVENILE)
        // Without network the policy cannot be fetched, and the dialog's button exits with 16|.
        shadowOf(T.app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val game = start()
        assertEquals(s(R.string.fcm_policy_get_failed), content(game))
        click(game, R.id.bt_submit)
        assertTrue("16|" in T.sent())
    }

    @Test
    fun backOnTheFormAsksBeforeLeaving() {
        val game = start()
        // Back reaches the form's dialog as a key-up event and opens the exit confirmation.
        dialog(game, "RealNameDialog")!!.dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        T.idle()
        assertEquals(s(R.string.fcm_exit_confirmation_content), content(game))
        click(game, R.id.tv_exit)
        assertTrue("16|" in T.sent())
    }

    @Test
    fun logoutRemovesThePlayerOrReturnsToLogin() {
        val controller = T.game()
        T.idle(3000)
        var game = controller.get()
        // 116 asks to log out. Confirming leaves no saved user, starts nothing and closes the
        // screen with 16|.
        WJUtils.sendMessageToJava(116, "")
        T.idle()
        click(game, R.id.bt_submit)
        assertNull(AccDataCenter.getCurrentUser(T.app) ?: T.nextStarted(game))
        assertTrue("16|" in T.sent() && game.isFinishing)
        // the closed screen's own destroy, then that of a screen closed before the system started
        controller.pause().stop().destroy()
        T.game().pause().stop().destroy()
        T.meta("copyright_release", true)
        game = start()
        WJUtils.sendMessageToJava(116, "")
        T.idle()
        click(game, R.id.bt_submit)
        assertEquals(LoginActivity::class.java.name, T.nextStarted(game))
    }

    @Test
    fun theGameGetsThePlayersLevel() {
        // The controller is not kept. 155 answers 0 with no saved user, and the saved level once a
        // user exists.
        T.game()
        assertEquals("0", WJUtils.sendMessageToJava(155, ""))
        AccDataCenter.saveCurrentUser(T.app, User("u").apply { gameInfo = User.GameInfo(7) })
        assertEquals("7", WJUtils.sendMessageToJava(155, ""))
    }
}
