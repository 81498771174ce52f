/*
 * Converts objects to and from JSON with Moshi and its Kotlin reflection adapter, which is added
 * last, and builds a new Moshi instance for each call.
 */
package com.fenvabex.fcm.utils

import android.text.TextUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JSONUtils {
    // 序列化
    inline fun <reified T> toJson(obj: T): String {
        val moshi = Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
        return moshi.adapter(T::class.java).toJson(obj)
    }

    /**
     * Returns null for null or empty input without calling Moshi.
     */
    fun <T> fromJson(json: String?, clazz:Class<T>): T? =
        if (TextUtils.isEmpty(json)) null else Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build().adapter(clazz).fromJson(json!!)
}
