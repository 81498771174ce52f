/*
 * Drives one launch under Robolectric: the companion starts FcmServiceStub and CertServiceStub
 * before the test and stops them after, and start builds the splash, waits for an OAID, then
 * follows the splash's next intent into AppActivity. texts and show print each visible non-empty
 * text of a window and of every attached DialogFragment.
 */
package com.fenvabex

import android.app.Activity
import android.app.DialogFragment
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenvabex.changsjads.ChangSJAdsSplash
import com.fenvabex.mdid.MdidAdapter
import com.unity3d.player.UnityPlayer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.CertServiceStub
import stubserver.FcmServiceStub
import java.time.Clock

/**
 * The start (not a test): brings up the stand-in services of stubs/ on this machine, then launches
 * the app as the phone would (Application, the launcher ChangSJAdsSplash, then AppActivity) and
 * prints what each screen shows and what the game engine stand-in received.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        private lateinit var fcm: FcmServiceStub
        private lateinit var cert: CertServiceStub

        @BeforeClass
        @JvmStatic
        fun startServices() {
            fcm = FcmServiceStub(18180, "fenvabex-security", "2b7e151628aed2a6abf7158809cf4f3c", 2000, 5, Clock.systemUTC())
            cert = CertServiceStub(18181, CertServiceStub.DEFAULT_CERTS)
            fcm.start()
            cert.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServices() {
            fcm.stop()
            cert.stop()
        }
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.isShown }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(name: String, activity: Activity) {
        println("== $name: ${texts(activity.window.decorView)}")
        // Dialog fragments draw in their own window, not the activity's decor view, so their texts
        // are read separately; dialog!! assumes each has created its dialog.
        activity.fragmentManager.fragments.filterIsInstance<DialogFragment>().forEach {
            println("   dialog ${it.tag}: ${texts(it.dialog!!.window!!.decorView)}")
        }
    }

    @Test
    fun start() {
        val splash = Robolectric.buildActivity(ChangSJAdsSplash::class.java).setup().get()
        T.await { MdidAdapter.oaid.isNotEmpty() }
        println("== device OAID from the OAID service: ${MdidAdapter.oaid}")
        T.idle(1600)
        show("Splash screen", splash)
        T.idle(5500)
        // The intent the splash passed to startActivity, read from Robolectric's shadow, is reused
        // so AppActivity starts with the same extras.
        val next = shadowOf(splash).nextStartedActivity
        println("== splash opened ${next.component?.className}")
        // setup runs create, start, postCreate, resume and visible on the game screen.
        val game = Robolectric.buildActivity(AppActivity::class.java, next).setup().get()
        T.idle(3100)
        show("Game screen", game)
        println("== game engine received: ${UnityPlayer.received}")
    }
}
