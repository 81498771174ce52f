package com.fenvabex

import android.app.Activity
import android.os.Looper
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.fenvabex.changsjads.ChanSJAds
import com.fenvabex.iap.PurchaseRule
import com.fenvabex.utils.AdsEventRecord
import com.unity3d.player.UnityPlayer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Shared set-up and helpers of the Robolectric tests. */
object T {
    val app get() = RuntimeEnvironment.getApplication()

    /** Resets the process-wide state that the SDK keeps between the tests of one sandbox. */
    fun reset() {
        UnityPlayer.received.clear()
        PurchaseRule.getInstance().isPurchased = false
        (AdsEventRecord::class.java.getDeclaredField("mAdEventRecordMap").apply { isAccessible = true }
            .get(AdsEventRecord.get()) as MutableMap<*, *>).clear()
        runCatching { WorkManagerTestInitHelper.closeWorkDatabase() }
        WorkManagerTestInitHelper.initializeTestWorkManager(
            app, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
    }

    /** Runs the main looper's tasks due within ms of virtual time. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Idles the main looper until cond holds, for work done on other threads (HTTP). */
    fun await(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The messages the game engine received, as "id|msg". */
    fun sent(): List<String> = UnityPlayer.received.map { it.substringAfter(':') }

    fun meta(key: String, value: Any?) {
        val metaData = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData!!
        when (value) {
            is Boolean -> metaData.putBoolean(key, value)
            else -> metaData.putString(key, value?.toString())
        }
    }

    /** The game screen, created, started and resumed as the phone does after the splash started the ad SDK. */
    fun game(): ActivityController<AppActivity> {
        ChanSJAds.init(app, false)
        return Robolectric.buildActivity(AppActivity::class.java).setup()
    }

    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className
}
