/*
 * Unit checks of the anti-addiction helpers. They cover name and ID-number rules, adulthood from
 * the birth date in the number, the end of play time in Beijing time, and same-day tests. They
 * also cover request signing and encryption against the local FcmServiceStub, network-change
 * listeners, and User JSON round trips. KEY, ADULT and serve are shared with FcmTest in the same
 * package.
 */
package com.fenvabex.fcm

import android.net.ConnectivityManager
import com.fenvabex.T
import com.fenvabex.fcm.data.FcmRepository
import com.fenvabex.fcm.data.model.User
import com.fenvabex.fcm.utils.EncryptUtils
import com.fenvabex.fcm.utils.FcmUtils
import com.fenvabex.fcm.utils.JSONUtils
import com.fenvabex.fcm.utils.NetworkUtils
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import java.time.Clock
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class FcmRulesTest {
    @Before
    fun setUp() = T.reset()

    @Test
    fun namesAreChineseAndIdNumbersHave17DigitsAndACheckCharacter() {
        // A middle dot in either form joins two Chinese parts. Latin letters, a trailing dot or a
        // space fail.
        assertTrue(FcmUtils.checkName("张三") && FcmUtils.checkName("阿依·古丽") && FcmUtils.checkName("阿依•古丽"))
        assertFalse(FcmUtils.checkName("Tom") || FcmUtils.checkName("张三·") || FcmUtils.checkName("张 三"))
        // A valid number has exactly 18 characters, the last a digit or X in either case. Another
        // letter, or one character more or less, fails.
        assertTrue(FcmUtils.checkIdNum(ADULT) && FcmUtils.checkIdNum("11010119900307123X") && FcmUtils.checkIdNum("11010119900307123x"))
        assertFalse(FcmUtils.checkIdNum(ADULT.drop(1)) || FcmUtils.checkIdNum("${ADULT}1") || FcmUtils.checkIdNum("11010119900307123Y"))
    }

    @Test
    fun adultsAreOver18ByTheBirthDateInTheIdNumber() {
        // Builds an 18-character number with the birth date as yyyyMMdd in positions 7 to 14.
        fun born(date: LocalDate) = "110101" + date.format(DateTimeFormatter.BASIC_ISO_DATE) + "1234"
        val day18 = LocalDate.now().minusYears(18)
        // One day past 18 years counts as adult and one day short does not. The 17-character
        // number is not adult either.
        assertTrue(FcmUtils.isAdult(born(day18.minusDays(1))))
        assertFalse(FcmUtils.isAdult(born(day18.plusDays(1))))
        assertFalse(FcmUtils.isAdult(ADULT.drop(1)))
    }

    @Test
    fun playTimeEndsAt21BeijingTimeAndDaysFollowTheLocalCalendar() {
        fun at(time: String) = Instant.parse(time).epochSecond
        // 12:30 UTC is 20:30 at UTC+8, which leaves 30 minutes, 1,800,000 ms, until 21:00. At and
        // after 21:00 the result is 0, not negative.
        assertEquals(1_800_000L, FcmUtils.offsetTime9(at("2024-06-07T12:30:00Z")))
        assertEquals(0L, FcmUtils.offsetTime9(at("2024-06-07T13:00:00Z")))
        assertEquals(0L, FcmUtils.offsetTime9(at("2024-06-07T14:00:00Z")))
        fun midnight(date: LocalDate) = date.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val day = midnight(LocalDate.of(2024, 1, 1))
        // Midnight and the day's last millisecond fall on one day. One millisecond before midnight
        // is another day, and so is the same calendar day a year later.
        assertTrue(FcmUtils.isSameDay(day, day + 86_399_999))
        assertFalse(FcmUtils.isSameDay(day - 1, day))
        assertFalse(FcmUtils.isSameDay(day, midnight(LocalDate.of(2025, 1, 1))))
    }

    /**
     * c is dropped for its empty value, and a takes the second map's 1 over the first map's 0. The
     * keys a then b follow the key, and the body ends the string.
     */
    @Test
    fun theSignatureHashesKeySortedNonEmptyParamsWithUrlOverHeaderThenBody() {
        // sha256("ka1b2{}")
        assertEquals("07f1c968c1297435c52f157c817ddd17d58cdbb13cbd9f15159b9a7e53a2e494",
            EncryptUtils.paramSign(mapOf("b" to "2", "c" to "", "a" to "0"), mapOf("a" to "1"), "{}", "k"))
    }

    @Test
    fun theServiceAcceptsSignedEncryptedRequestsEachWithAFreshIv() {
        val stub = serve(clock = Clock.systemUTC())
        try {
            var answer: String? = null
            FcmRepository.realName("ai", "张三", ADULT, object : FcmRepository.ApiCallback {
                override fun onResult(code: Int, data: Any?) { answer = "$code $data" }
            })
            T.await { answer != null }
            // Success is code 1000, with 38 word characters as data.
            assertTrue(answer, answer!!.matches(Regex("1000 \\w{38}")))
        } finally {
            // Stopped in finally, so port 18180 is free for the next test even when the assertion
            // fails.
            stub.stop()
        }
        // The same text and key encrypt differently twice, so each call uses a fresh IV.
        assertNotEquals(EncryptUtils.aesEncrypt("x", KEY), EncryptUtils.aesEncrypt("x", KEY))
    }

    @Test
    fun networkListenersHearChangesUntilRemovedOrDestroyed() {
        val heard = mutableListOf<Boolean>()
        val listener = object : NetworkUtils.NetworkChangeListener {
            override fun onChange(active: Boolean) { heard += active }
        }
        val manager = shadowOf(T.app.getSystemService(ConnectivityManager::class.java))
        NetworkUtils.initNetworkChangeListener(T.app)
        // init registers exactly one callback, which the test then calls directly.
        val callback = manager.networkCallbacks.single()
        val network = ShadowNetwork.newInstance(1)
        NetworkUtils.addNetworkChangeListener(listener)
        callback.onLost(network)
        callback.onAvailable(network)
        NetworkUtils.removeNetworkChangeListener(listener)
        callback.onLost(network)
        NetworkUtils.addNetworkChangeListener(listener)
        NetworkUtils.destroy(T.app)
        // destroy unregisters the callback and stops delivery, so this direct call reaches no
        // listener either.
        callback.onLost(network)
        assertEquals(listOf(false, true), heard)
        assertTrue(manager.networkCallbacks.isEmpty())
    }

    @Test
    fun usersSurviveJsonAndNoJsonIsNoUser() {
        val user = User("u").apply {
            realNameInfo.name = "张三"; realNameInfo.idNum = ADULT; realNameInfo.pi = "pi"; realNameInfo.unfinished = true
            gameInfo = User.GameInfo(7)
        }
        val back = JSONUtils.fromJson(JSONUtils.toJson(user), User::class.java)!!
        with(back.realNameInfo) {
            assertEquals(listOf("u", "张三", ADULT, "pi", true, 7), listOf(back.uid, name, idNum, pi, unfinished, back.gameInfo!!.level))
        }
        // Empty or null JSON gives null rather than an empty User.
        assertNull(JSONUtils.fromJson("", User::class.java))
        assertNull(JSONUtils.fromJson(null, User::class.java))
    }
}
