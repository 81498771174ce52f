package com.fenvabex.utils

import android.app.Activity
import android.app.DialogFragment
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.fenvabex.AppActivity
import com.fenvabex.T
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameUtilsTest {
    private lateinit var act: Activity

    @Before
    fun setUp() {
        T.reset()
        act = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Gives the intent openUrl started, or null when it started none.
     */
    private fun open(url: String): Intent? {
        GameUtils.openUrl(act, url)
        return shadowOf(act).nextStartedActivity
    }

    /**
     * Searches the view tree depth first and returns the first WebView found.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }

    @Test
    fun theInGameMarkOpensTheWebDialogOnTheFirstPart() {
        // The dialog route starts no activity, and the text after the mark is not part of the
        // loaded URL.
        assertNull(open("https://example.com/news|||title"))
        T.idle()
        val dialog = (act.fragmentManager.findFragmentByTag("WebDialogFragment") as DialogFragment).dialog!!
        assertEquals("https://example.com/news", shadowOf(webView(dialog.window!!.decorView)).lastLoadedUrl)
    }

    @Test
    fun aWebAddressOpensTheBrowser() {
        val i = open("https://example.com/page")!!
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://example.com/page", i.dataString)
        assertNull(act.fragmentManager.findFragmentByTag("WebDialogFragment"))
    }

    private fun market(channel: String): Intent {
        T.meta("FENVABEX_CHANNEL", channel)
        return open("appmarket://details?id=com.appmarket.game")!!.also { assertEquals(Intent.ACTION_VIEW, it.action) }
    }

    @Test
    fun aMarketAddressOpensTheChannelsMarket() {
        // GOOGLE expects no package, so any app that handles market links may take the intent.
        for ((channel, pkg) in listOf(
            "XIAOMI" to "com.xiaomi.market", "HUAWEI" to "com.huawei.appmarket", "HUAWEI_GAME" to "com.huawei.appmarket",
            "VIVO" to "com.bbk.appstore", "GOOGLE" to null
        )) {
            val i = market(channel)
            assertEquals(channel, "market://details?id=com.appmarket.game", i.dataString)
            assertEquals(channel, pkg, i.`package`)
        }
    }

    @Test
    fun oppoMarketsGetTheCallerAndPreferHeytap() {
        // OPPO channels add a caller parameter to the market link.
        val url = "market://details?id=com.appmarket.game&caller=com.fenvabex.changsjads"
        val oppo = market("OPPO")
        assertEquals(url to "com.oppo.market", oppo.dataString to oppo.`package`)
        // Once com.heytap.market is installed, OPPO_APP aims at it instead of com.oppo.market.
        shadowOf(T.app.packageManager).installPackage(PackageInfo().apply { packageName = "com.heytap.market" })
        val app = market("OPPO_APP")
        assertEquals(url to "com.heytap.market", app.dataString to app.`package`)
    }

    @Test
    fun aMissingMarketOpensNothing() {
        // Robolectric now throws when no activity resolves an intent; the test passes only if
        // openUrl lets nothing escape and starts nothing.
        shadowOf(T.app).checkActivities(true)
        assertNull(open("appmarket://details?id=com.appmarket.game"))
    }

    @Test
    fun startAppActivityOpensTheGameScreen() {
        GameUtils.startAppActivity(act)
        assertEquals(AppActivity::class.java.name, T.nextStarted(act))
    }
}
