/*
 * Tests the ads module through the game's message ids, sent with WJUtils.sendMessageToJava. Each
 * test checks the replies, the messages queued for the engine (T.sent), the containers added to
 * the screen's content, and dialogs and toasts. The later tests drive BannerMultipleAd and
 * InterstitialMultipleAd directly with the fake Src sources. There the rules bean set on AdManager
 * decides the order and the limits, and one CDCalculator shared by all sources carries the
 * cooldown. CDCalculator and AdsEventRecord are also checked on their own.
 */
package com.fenvabex.ads

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Binder
import android.os.Parcel
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.appsflyer.AFLogger
import com.appsflyer.AppsFlyerLib
import com.fenvabex.T
import com.fenvabex.ads.manager.AdManager
import com.fenvabex.ads.manager.BannerRulesBean
import com.fenvabex.ads.manager.InterstitialRulesBean
import com.fenvabex.libgametest.FenvabexGameTestServer
import com.fenvabex.utils.AdsEventRecord
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import wj.utils.WJUtils

@RunWith(RobolectricTestRunner::class)
class AdsModuleTest {
    @Before
    fun setUp() = T.reset()

    @After
    fun tearDown() = FenvabexGameTestServer.disConnect(T.app)

    private fun send(id: Int, data: String = "") = WJUtils.sendMessageToJava(id, data)

    /** The container that the module put on the game screen for the ad labelled label. */
    private fun box(game: Activity, label: String): FrameLayout {
        val content = game.findViewById<ViewGroup>(android.R.id.content)
        // Matches by the label text in the container's first child. first throws when nothing
        // matches, so the test fails right there.
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<FrameLayout>()
            .first { (it.getChildAt(0) as? TextView)?.text?.contains(label) == true }
    }

    /**
     * Keeps only the vertical bits, so TOP or BOTTOM compares equal whatever horizontal gravity is
     * also set.
     */
    private fun gravity(box: View) = (box.layoutParams as FrameLayout.LayoutParams).gravity and Gravity.VERTICAL_GRAVITY_MASK

    @Test
    fun interstitialShowsTheVideoAdWithItsRevenueAndEverySixthCallThePromoteAd() {
        T.game(); T.idle()
        AppsFlyerLib.getInstance().setLogLevel(AFLogger.LogLevel.INFO) // its log tells whether it took the event
        // Types 0 to 2 send nothing to the engine, but each still counts as an interstitial
        // exposure.
        for (type in 0..2) send(101, "$type")
        assertEquals(emptyList<String>(), T.sent())
        assertEquals(3, AdsEventRecord.get().getAdExposureCount("interstitial"))
        // Type 3 shows the video ad. The engine gets 119|1 and then a 188 revenue JSON, and the
        // destructuring below needs both entries.
        send(101, "3"); T.idle()
        val (shown, revenue) = T.sent()
        assertEquals("119|1", shown)
        assertEquals("0.015", JSONObject(revenue.removePrefix("188|")).getString("adRevenue"))
        // The AppsFlyer event goes out on another thread, so the test waits for its log line
        // instead of idling.
        T.await { ShadowLog.getLogs().any { it.tag.startsWith("AppsFlyer") && it.msg.endsWith("sendTrackingWithEvent: ua_e_adrevenue") } }
        send(101, "3"); T.idle()
        UnityPlayer.received.clear()
        assertNull(ShadowDialog.getLatestDialog())
        // After the fifth call no dialog exists. The sixth call shows the promote ad as a dialog
        // and sends just 119|2, and the exposure count covers all six calls.
        send(101, "3")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(listOf("119|2"), T.sent())
        assertEquals(6, AdsEventRecord.get().getAdExposureCount("interstitial"))
    }

    @Test
    fun rewardedReachesTheGameAndWithoutAnAdReadyAToastSaysSo() {
        T.game(); T.idle()
        // 108 answers true here, before the first rewarded call.
        assertEquals("true", send(108))
        send(102)
        assertTrue(T.sent().contains("121|1"))
        assertNull(ShadowToast.getTextOfLatestToast())
        send(102) // the next ad is still loading
        assertEquals("暂无广告，请稍后再试。", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bannerIsRefusedWhileSwitchedOffAndOtherwiseShowsWhereAskedHidesAndGivesItsSize() {
        val game = T.game().get(); T.idle()
        // The flag is changed after the screen was created, so the module reads it when a banner
        // is asked for.
        T.meta("banner_ad_enabled", false)
        send(103, "top"); T.idle()
        assertEquals("false", send(109))
        T.meta("banner_ad_enabled", true)
        send(103, "top"); T.idle()
        assertEquals("true", send(109))
        val box = box(game, "Banner")
        assertEquals(Gravity.TOP, gravity(box))
        assertEquals(View.VISIBLE, box.visibility)
        // 110 answers the banner size as {width,height}.
        assertEquals("{320,50}", send(110))
        send(104)
        assertEquals("false", send(109))
        assertEquals(View.GONE, box.visibility)
    }

    @Test
    fun feedAdShowsWhereAskedAndHides() {
        val game = T.game().get(); T.idle()
        send(105, "top")
        val box = box(game, "Feed")
        assertEquals(Gravity.TOP, gravity(box))
        assertEquals(View.VISIBLE, box.visibility)
        send(106)
        assertEquals(View.GONE, box.visibility)
        // The container found earlier is moved to the bottom and shown again.
        send(105, "bottom")
        assertEquals(Gravity.BOTTOM, gravity(box))
        assertEquals(View.VISIBLE, box.visibility)
    }

    @Test
    fun theIdListShowsWhenTheQaAppEnablesItAndNotWithoutTheQaApp() {
        T.game(); T.idle()
        // With no QA app present, the first game screen shows no alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        val intent = Intent(FenvabexGameTestServer.ACTION).setPackage(FenvabexGameTestServer.PACKAGE)
        val service = ComponentName(FenvabexGameTestServer.PACKAGE, "QaServer")
        // Registers a service for the QA action and package. Transaction 1 is answered with two
        // ints, which the module reads as its flags.
        shadowOf(T.app.packageManager).run {
            addServiceIfNotPresent(service)
            addIntentFilterForService(service, IntentFilter(intent.action))
        }
        shadowOf(T.app).setComponentNameAndServiceForBindServiceForIntent(intent, service, object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                if (code != 1) return false
                reply!!.writeInt(0) // test ad ids off
                reply.writeInt(1) // ID dialog on
                return true
            }
        })
        // The flags are read when a game screen starts, so a second screen is built after the
        // service exists.
        T.game(); T.idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("id 列表", shadowOf(dialog).title.toString())
    }

    /** A fake ad source: counts shows and cache checks, and records its shows as real sources do. */
    private class Src(var ready: Boolean = true) : IGameBanner, IGameInterstitial {
        var shows = 0
        var checks = 0
        /**
         * Must be set through setCDCalculator before any show, which the multi-ad does in these
         * tests. Otherwise show throws UninitializedPropertyAccessException.
         */
        lateinit var cd: CDCalculator
        /**
         * Records each show on the shared calculator, as real sources do, so the multi-ad's
         * cooldown and limits see it.
         */
        private fun show() {
            shows++
            cd.recordShow()
        }
        override fun showBanner(position: String) = show()
        override fun showInterstitial() = show()
        override fun isBannerReady() = ready
        override fun isInterstitialReady() = ready
        /**
         * Counts cache checks, which the interstitial multi-ad asks of a source it finds not
         * ready.
         */
        override fun doCacheCheck() {
            checks++
        }
        override fun setCDCalculator(cdCalculator: CDCalculator) {
            cd = cdCalculator
        }
        override fun hideBanner() {}
        override fun destroyBanner() {}
        override fun destroyInterstitial() {}
        override fun isBannerShown() = false
        override fun getBannerSize() = ""
    }

    @Test
    fun bannerShowsTheFirstReadySourceByPriorityAndAllSourcesShareOneCooldown() {
        AdManager.get().setDefaultBannerRules(BannerRulesBean().apply {
            bannerShowInterval = 60
            bannerPriority = "NONE|A|B|C"
        })
        val (a, b, c) = listOf(Src(ready = false), Src(), Src())
        // Sources are added as C, A, B, so the order comes from the priority string and not from
        // insertion.
        val banner = BannerMultipleAd().apply { addAdElement("C", c); addAdElement("A", a); addAdElement("B", b) }
        // A is not ready, so B, next in priority, shows and starts the 60 cooldown.
        banner.showBanner("top")
        assertEquals(listOf(0, 1, 0), listOf(a, b, c).map { it.shows })
        a.ready = true
        banner.showBanner("top") // B's show started the cooldown
        assertEquals(listOf(0, 1, 0), listOf(a, b, c).map { it.shows })
    }

    @Test
    fun interstitialByPriorityShowsTheFirstReadySourceAndThenWaitsForTheCooldown() {
        AdManager.get().setDefaultInterstitialRules(InterstitialRulesBean().apply {
            interPriority = "NONE|A|B"
            interShowInterval = 60
            interPlaySingleLimit = 9
            interPlayDayLimit = 9
        })
        val a = Src(ready = false)
        val b = Src()
        val inter = InterstitialMultipleAd().apply { addAdElement("B", b); addAdElement("A", a) }
        inter.showInterstitial()
        // A is not ready, so it gets one cache check and B shows. The second call is stopped by
        // the cooldown before any source is checked, so checks stays at 1.
        assertEquals(listOf(0, 1, 1), listOf(a.shows, a.checks, b.shows))
        a.ready = true
        inter.showInterstitial()
        assertEquals(listOf(0, 1, 1), listOf(a.shows, a.checks, b.shows))
    }

    /** Shows of a video and a native source after 20 calls in probability mode. */
    private fun byChance(video: Int, native: Int, vacancy: Int, singleLimit: Int): List<Int> {
        // A day limit of 99 keeps the day cap out of the way of the 20 calls.
        AdManager.get().setDefaultInterstitialRules(InterstitialRulesBean().apply {
            interRulesType = "pro"
            videoInterProbabilityValue = video
            nativeInterProbabilityValue = native
            interVacancyValue = vacancy
            interPlaySingleLimit = singleLimit
            interPlayDayLimit = 99
        })
        val v = Src()
        val n = Src()
        val inter = InterstitialMultipleAd().apply { addAdElement(InterstitialMultipleAd.SDK_VIDEO, v); addAdElement("NATIVE", n) }
        // Twenty calls, each counted on the source that the weights pick.
        repeat(20) { inter.showInterstitial() }
        return listOf(v.shows, n.shows)
    }

    @Test
    fun interstitialByChanceRollsTheWeightsScalesThemAfterVacanciesAndStopsAtThePlayLimit() {
        // A zero weight never wins: with video 0 and native 100 all 20 calls go to native, and
        // with video 1 and native 0 all go to video. A single-play limit of 3 stops native after 3
        // shows.
        assertEquals(listOf(0, 20), byChance(video = 0, native = 100, vacancy = 5, singleLimit = 99))
        assertEquals(listOf(20, 0), byChance(video = 1, native = 0, vacancy = 1, singleLimit = 99))
        assertEquals(listOf(0, 3), byChance(video = 0, native = 100, vacancy = 5, singleLimit = 3))
    }

    @Test
    fun cdCalculatorBlocksWithinTheIntervalAndAtTheSingleAndDayLimits() {
        // The arguments are interval, single-play limit and day limit. One show starts the 60
        // cooldown, and a second show reaches the single limit of 2.
        val cd = CDCalculator(60, 2, 9)
        assertFalse(cd.isCDLimited || cd.isPlayTimeLimited)
        cd.recordShow()
        assertTrue(cd.isCDLimited)
        assertFalse(cd.isPlayTimeLimited)
        cd.recordShow()
        assertTrue(cd.isPlayTimeLimited)
        // An interval of 0 puts on no cooldown, while a day limit of 1 is reached by the first
        // show.
        val day = CDCalculator(0, 9, 1)
        day.recordShow()
        assertFalse(day.isCDLimited)
        assertTrue(day.isPlayTimeLimited)
    }

    @Test
    fun adsEventRecordKeepsCountsAndTimesPerAdType() {
        // T.reset empties this shared record before each test, so the counts start at zero.
        val record = AdsEventRecord.get()
        val before = System.currentTimeMillis()
        record.recordAdLastExposureTime("banner")
        record.recordAdExposureCount("banner")
        record.recordAdExposureCount("banner")
        record.recordAdExposureCount("interstitial")
        assertEquals(2, record.getAdExposureCount("banner"))
        assertEquals(1, record.getAdExposureCount("interstitial"))
        assertTrue(record.getAdLastExposureTime("banner") in before..System.currentTimeMillis())
        // A type never shown reads 0 as its last time.
        assertEquals(0L, record.getAdLastExposureTime("interstitial"))
    }
}
