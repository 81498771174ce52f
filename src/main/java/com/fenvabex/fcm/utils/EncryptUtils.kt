/*
 * Builds request signatures and encrypts strings for requests, with no shared state between calls.
 * paramSign merges header and URL parameters in key order, skips keys with empty values, and adds
 * the body and the secret. It hashes the result to a lowercase hex SHA-256 string. aesEncrypt uses
 * AES-GCM with a hex-encoded key and returns Base64 of the IV followed by the ciphertext. Hashing
 * and encryption both catch their exceptions and return an empty string on failure.
 */
package com.fenvabex.fcm.utils

import android.text.TextUtils
import android.util.Base64
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.TreeMap
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

object EncryptUtils {

    private const val ALGORITHM = "AES/GCM/NoPadding"

    /**
     * 参数签名
     *
     * @param headerMap 通用请求头ma
     * @param urlParamMap 普通请求参数map
     * @param bodyParam 请求body中的jsonString
     * @param secretKey 密钥
     */
    fun paramSign(
        headerMap: Map<String, String>? = null,
        urlParamMap: Map<String, String>? = null,
        bodyParam: String = "",
        secretKey: String
    ): String {
        val builder = StringBuilder()
        // TreeMap orders keys by natural String order, so the signature does not depend on map
        // iteration order. On a duplicate key, the URL value replaces the header value because it
        // is put second.
        val treeMap = TreeMap<String, String>()

        headerMap?.let {
            treeMap.putAll(it)
        }

        urlParamMap?.let {
            treeMap.putAll(it)
        }

        for (key in treeMap.keys) {
            // Null or empty values drop the key too. For example, {b=2, a=1, c=""} with body "{}"
            // and secret "k" yields "ka1b2{}" before hashing.
            if (TextUtils.isEmpty(treeMap[key])) {
                continue
            }
            builder.append(key).append(treeMap[key])
        }
        // insert(0) runs after the body is appended, so the secret comes first and the body comes
        // last.
        builder.append(bodyParam).insert(0, secretKey)

        return sha256Hash(builder.toString())
    }

    /**
     * AES加密
     *
     * @param content 需要加密的字符串
     * @param secretKey 密钥
     */
    fun aesEncrypt(content: String, secretKey: String): String {
        var result = ""
        try {
            val cipher = Cipher.getInstance(ALGORITHM)
            // The key is parsed from hex. It must decode to 16, 24 or 32 bytes (32, 48 or 64 hex
            // characters), otherwise init throws and the empty result is returned.
            val secretKeySpec = SecretKeySpec(hexToByteArray(secretKey), "AES")
            // No IV is passed, so the cipher generates one; it is read back from cipher.iv below.
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec)

            val encodeByte = cipher.doFinal(content.toByteArray())

            // The buffer is sized exactly to IV plus ciphertext, so array() holds only those
            // bytes. A receiver must split off the IV by its length.
            val byteBuffer = ByteBuffer.allocate(cipher.iv.size + encodeByte.size)
            result = Base64.encodeToString(byteBuffer.put(cipher.iv).put(encodeByte).array(), Base64.NO_WRAP)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return result
    }

    /**
     * MD5 哈希
     *
     * @param content 需要被hash的字符串
     */
    fun md5Hash(content: String): String {
        return hashDigest(content, "MD5")
    }

    /**
     * SHA-256 哈希
     *
     * @param content 需要被哈希的字符串
     */
    fun sha256Hash(content: String): String {
        return hashDigest(content, "SHA-256")
    }

    /**
     * 生成哈希值
     *
     * @param content 需要被哈希的字符串
     * @param type 哈希类型 MD5、SHA-256
     * @return 哈希值
     */
    private fun hashDigest(content: String, type: String): String {
        var sign = ""
        try {
            val messageDigest = MessageDigest.getInstance(type)
            val digest = messageDigest.digest(content.toByteArray(Charsets.UTF_8))

            val builder = StringBuilder()
            for (b in digest) {
                // Masking with 0xFF stops sign extension: byte -1 becomes 255, which gives "ff"
                // and not "ffffffff". A single digit such as "a" is padded to "0a", so each byte
                // gives exactly two characters (32 for MD5, 64 for SHA-256).
                val hex = Integer.toHexString(b.toInt() and 0xFF)
                if (hex.length == 1) {
                    builder.append(0)
                }
                builder.append(hex)
            }

            sign = builder.toString()
        } catch (e: java.lang.Exception) {
            // An unknown algorithm name ends here and yields an empty string.
            e.printStackTrace()
        }
        return sign
    }

    /**
     * 16进制转二进制数组
     *
     * @param content 需要转化的字符串
     * @return 二进制数组
     */
    private fun hexToByteArray(content: String): ByteArray {
        // Each two-character chunk is parsed as base 16 and narrowed, so "ff" becomes 255 and then
        // -1. A non-hex character throws NumberFormatException.
        return content.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
    }
}
