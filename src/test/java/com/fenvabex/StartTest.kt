/*
 * Robolectric tests of the splash screen's path to the game screen, and of what the game screen
 * sets up. Each test starts from T.reset and builds activities with Robolectric. T.idle then moves
 * the paused main looper on, so the splash's timers run in virtual milliseconds. T.nextStarted
 * reads which activity a screen launched.
 */
package com.fenvabex

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.fenvabex.changsjads.ChangSJAdsSplash
import com.fenvabex.changsjads.R
import com.fenvabex.iap.PurchaseRule
import com.fenvabex.utils.AppHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import wj.utils.WJUtils

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = T.reset()

    /**
     * setup() runs create, start and resume, so the splash's delayed tasks are already queued when
     * a test first idles.
     */
    private fun splash() = Robolectric.buildActivity(ChangSJAdsSplash::class.java).setup().get()

    @Test
    fun splashShowsTheAdWithItsCountdownThenOpensTheGame() {
        val splash = splash()
        // By 1600 ms the ad view is in lin_root, and the button shows a countdown that ends in the
        // skip label.
        T.idle(1600)
        val button = splash.findViewById<Button>(R.id.bt_time)
        assertEquals(View.VISIBLE, button.visibility)
        assertTrue(button.text.toString(), button.text.endsWith("s | 跳过"))
        assertEquals(1, splash.findViewById<FrameLayout>(R.id.lin_root).childCount)
        // At 5600 ms nothing has been started yet. The game opens between 5600 and 7100 ms, and
        // then the splash finishes itself.
        T.idle(4000)
        assertNull(T.nextStarted(splash))
        T.idle(1500)
        assertEquals(AppActivity::class.java.name, T.nextStarted(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun skipOpensTheGameAtOnce() {
        val splash = splash()
        T.idle(1600)
        splash.findViewById<Button>(R.id.bt_time).performClick()
        assertEquals(AppActivity::class.java.name, T.nextStarted(splash))
    }

    @Test
    fun splashSwitchedOffOrPurchasedGoesStraightToTheGame() {
        // Either case skips the ad: the meta flag switched off, or a purchase. The purchase case
        // also leaves lin_root empty.
        T.meta("splash_ad_enabled", false)
        val off = splash()
        T.idle(1500)
        assertEquals(AppActivity::class.java.name, T.nextStarted(off))
        T.meta("splash_ad_enabled", true)
        PurchaseRule.getInstance().isPurchased = true
        val paid = splash()
        T.idle(1500)
        assertEquals(AppActivity::class.java.name, T.nextStarted(paid))
        assertEquals(0, paid.findViewById<FrameLayout>(R.id.lin_root).childCount)
    }

    @Test
    fun anAdThatFailsToLoadGoesToTheGameAfterTheFallback() {
        // With no active network the ad cannot load, so no view is added. The game then opens
        // after the fallback, somewhere between 1600 and 6600 ms.
        shadowOf(T.app.getSystemService(android.net.ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        val splash = splash()
        T.idle(1600)
        assertEquals(0, splash.findViewById<FrameLayout>(R.id.lin_root).childCount)
        assertNull(T.nextStarted(splash))
        T.idle(5000)
        assertEquals(AppActivity::class.java.name, T.nextStarted(splash))
    }

    @Test
    fun theGameScreenReachesBothModulesAndGameMessagesGetAnswers() {
        val game = T.game().get()
        // 3100 ms lets both modules finish their delayed start.
        T.idle(3100)
        // the anti-addiction module opened its real-name form, the ads module loaded its ads
        assertTrue(game.fragmentManager.findFragmentByTag("RealNameDialog") != null)
        // 155 answers the saved player's level, which is 0 with no user. An id nobody handles
        // answers null.
        assertEquals("0", WJUtils.sendMessageToJava(155, ""))
        assertEquals("true", WJUtils.sendMessageToJava(107, ""))
        assertNull(WJUtils.sendMessageToJava(9999, ""))
    }

    @Test
    fun finishAllClosesTheScreens() {
        val first = T.game().get()
        val second = T.game().get()
        AppHelper.finishAll()
        assertTrue(first.isFinishing && second.isFinishing)
    }

    @Test
    fun aRegisteredScreenGetsItsNavigationBarHidden() {
        // The name must be registered before the screen is created, because the flags are read
        // straight after setup.
        AppHelper.addNeedHideNavigationBarClass(AppActivity::class.java.name)
        val flags = T.game().get().window.decorView.systemUiVisibility
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags and View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY, flags and View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
