/*
 * toBytes encodes text as UTF-8, and decrypt returns null for any input and either flag value.
 */
package com.calsavik.batterydoctor.util

/**
 * Serves decodeString, which decodes the app's hidden strings. Its key and cipher are not part of
 * this project, and no decoder is written for them: decrypt gives null, so decodeString gives "".
 */
object SignUtils {

    fun toBytes(source: String): ByteArray = source.toByteArray(Charsets.UTF_8)

    @Suppress("UNUSED_PARAMETER")
    fun decrypt(data: ByteArray, base64: Boolean): ByteArray? = null
}
