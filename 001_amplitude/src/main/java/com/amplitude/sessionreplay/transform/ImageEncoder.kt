/*
 * Turns a base64 image string into an entry tagged as WEBP, keyed by the lowercase hex SHA-256 of
 * that string. Because the hash is taken over the base64 text itself, identical strings always get
 * the same key.
 */
package com.amplitude.sessionreplay.transform

import java.security.MessageDigest

internal class ImageEncoder {
    internal enum class EncodedImageType(val rawValue: String) {
        PNG("png"),
        JPEG("jpeg"),
        WEBP("webp")
    }

    internal class EncodedImageData(val type: EncodedImageType, val hash: String, val data: String)

    companion object {
        /**
         * All calls share one digest, created on first use; each digest() call also resets it for
         * the next input.
         */
        private val messageDigest by lazy { MessageDigest.getInstance("SHA-256") }

        /**
         * The type is fixed to WEBP, and the data is stored unchanged.
         */
        fun encodedImage(imageData: String): EncodedImageData {
            val type = EncodedImageType.WEBP
            val hash = sha256(imageData)
            return EncodedImageData(type, hash, imageData)
        }

        fun sha256(input: String): String {
            // Convert the input string to a byte array
            val bytes = input.toByteArray()
            // Use the digest method to get the SHA-256 hash
            val hashBytes = messageDigest.digest(bytes)

            // Convert the byte array to a hex string
            return byteArrayToHex(hashBytes)
        }

        private const val HEX_CHARS = "0123456789abcdef"
        /**
         * Each byte becomes two characters, high nibble first. For example, byte 0xAB (-85 as Int)
         * gives (octet and 0xF0) ushr 4 = 10 and octet and 0x0F = 11, so it is written as "ab". A
         * 32-byte digest gives 64 characters.
         */
        private fun byteArrayToHex(bytes: ByteArray) =
            StringBuilder(bytes.size * 2).apply {
                bytes.forEach { byte ->
                    val octet = byte.toInt()
                    val firstIndex = (octet and 0xF0).ushr(4)
                    val secondIndex = octet and 0x0F
                    append(HEX_CHARS[firstIndex])
                    append(HEX_CHARS[secondIndex])
                }
            }.toString()
    }
}
