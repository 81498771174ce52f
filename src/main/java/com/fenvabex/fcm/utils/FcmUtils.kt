/*
 * Stateless helpers: reading manifest meta-data, opening a URL, validating names and ID numbers,
 * and testing adulthood from the birth digits of an 18-character ID. The rest compute day and
 * clock offsets and hash a device identifier into a user id. checkName and checkIdNum are what the
 * real-name dialog's text watchers call on each edit. The time helpers mix time zones and units:
 * isSameDay and offsetsNight use the device zone and milliseconds, while offsetTime9 takes seconds
 * and uses GMT+8.
 */
package com.fenvabex.fcm.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import com.fenvabex.utils.DeviceUtils
import java.util.Calendar
import java.util.TimeZone

object FcmUtils {
    fun getBizId(context: Context): String {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // metaData!! throws if the application declares no meta-data; a missing key gives "".
        return appInfo.metaData!!.getString("biz_id", "")
    }

    fun isCopyrightRelease(context: Context): Boolean {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return appInfo.metaData!!.getBoolean("copyright_release", false)
    }

    fun openUrlBySystemBrowser(context: Context, url: String) {
        // startActivity throws if no installed app handles ACTION_VIEW for this URI.
        context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
    }

    private const val REGEX_NAME = "^[\\u4e00-\\u9fa5]+$"
    private const val REGEX_NAME_2 = "^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$"
    /**
     * Exactly 17 digits followed by a digit, X or x: 18 characters in total.
     */
    private const val REGEX_IDNUM = "(^\\d{17}([0-9]|X|x)$)"
    /**
     * CharSequence.matches requires the whole input to match; null always gives false.
     */
    fun checkName(name: CharSequence?) = (name != null && name.matches(Regex(REGEX_NAME))
            || (name != null && name.matches(Regex(REGEX_NAME_2))))

    fun checkIdNum(idNum: CharSequence?) = idNum != null && idNum.matches(Regex(REGEX_IDNUM))

    // 判断用户是否成年
    fun isAdult(idNum: String): Boolean {
        // 只判断大陆，18位
        if (idNum.length != 18) {
            return false
        }

        // 拿到生日
        val birthDate = Calendar.getInstance().also {
            // Characters 6-9 are the year, 10-11 the month and 12-13 the day. The month is reduced
            // by one because Calendar months start at zero. Non-digits here throw
            // NumberFormatException.
            it[Calendar.YEAR] = idNum.substring(6, 10).toInt()
            it[Calendar.MONTH] = idNum.substring(10, 12).toInt() - 1
            it[Calendar.DAY_OF_MONTH] = idNum.substring(12, 14).toInt()
            // Moving to the 18th birthday keeps the current time of day. today is created
            // afterwards, so on the birthday itself it is already after and the result is true.
            it.add(Calendar.YEAR, 18)
        }

        // 拿到今天
        val today = Calendar.getInstance()

        // 判断当前是否在成年之后
        return today.after(birthDate)
    }

    fun isSameDay(time1: Long, time2: Long): Boolean {
        Calendar.getInstance().let {
            it.timeInMillis = time1
            Calendar.getInstance().let { after ->
                after.timeInMillis = time2
                // Both instants are read in the device's default time zone, and only year and
                // day-of-year are compared.
                return it[Calendar.YEAR] == after[Calendar.YEAR] &&
                        it[Calendar.DAY_OF_YEAR] == after[Calendar.DAY_OF_YEAR]
            }
        }
    }

    fun isNotSameDay(time1: Long, time2: Long) = !isSameDay(time1, time2)

    /**
     * Returns a negative value when time2 is later.
     */
    fun offsetTime(time1: Long, time2: Long) = time1 - time2

    fun offsetTime9(current: Long): Long {
        Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).let {
            // current is in seconds. The result is the milliseconds from that instant until
            // 21:00:00.000 on the same GMT+8 day; at 20:30 it gives 1,800,000, and at or after
            // 21:00 it gives 0.
            it.timeInMillis = current * 1000
            val curT = it.timeInMillis
            it[Calendar.HOUR_OF_DAY] = 21
            it[Calendar.MINUTE] = 0
            it[Calendar.SECOND] = 0
            it[Calendar.MILLISECOND] = 0
            val offset = it.timeInMillis - curT
            return if (offset <= 0) 0 else offset
        }
    }

    fun offsetsNight(): Long {
        val now = Calendar.getInstance()
        val startTime = Calendar.getInstance().apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.HOUR_OF_DAY, 8)
        }
        val endTime = Calendar.getInstance().apply {
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.HOUR_OF_DAY, 22)
        }
        // In the device's zone, this returns -1 before 08:00 or after 22:00, and otherwise the
        // milliseconds left until 22:00; at 21:00 it gives 3,600,000.
        return if (now.before(startTime) || now.after(endTime)) {
            -1
        } else {
            endTime.timeInMillis - now.timeInMillis
        }
    }

    fun generateUserId(context: Context, debuggable: Boolean): String {
        // The chosen identifier is reduced to a 32-character lowercase hex MD5.
        return EncryptUtils.md5Hash(
            if (debuggable) {
                Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                DeviceUtils.getDeviceIdentifiers()
            }
        )
    }
}
