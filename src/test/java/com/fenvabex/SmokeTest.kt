package com.fenvabex

import android.os.Looper
import com.fenvabex.changsjads.ChangSJAdsSplash
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splash() {
        val c = Robolectric.buildActivity(ChangSJAdsSplash::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        val bt = c.get().findViewById<android.widget.Button>(com.fenvabex.changsjads.R.id.bt_time)
        println("BT: " + bt.text + " vis=" + bt.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000))
        println("NEXT: " + shadowOf(c.get()).nextStartedActivity)
    }
}
