package com.amplitude.android.sessionreplay

import com.amplitude.sessionreplay.transform.rrweb.RREvent
import com.google.gson.Gson
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.nio.charset.StandardCharsets
import java.util.zip.Deflater
import java.util.zip.Inflater

/**
 * Converts replay events to and from a compact string form. pack serializes an event to JSON, adds
 * a format marker under "v", zlib-compresses the UTF-8 text, reads the compressed bytes as
 * ISO-8859-1 text and wraps that as a JSON string literal. unpack reverses each step. Latin-1 maps
 * every byte to one character and back, so the binary data survives the trip through a String.
 */
internal class Pack {
    private val gson = Gson()

    companion object {
        private const val MARK = "v1" // format version marker
    }

    fun pack(event: RREvent): String {
        val eventJson = JSONObject(gson.toJson(event))
        eventJson.put("v", MARK)
        val eventJsonString = eventJson.toString()
        val encodedEvent: ByteArray = zlibCompress(eventJsonString)
        val eventString: String = encodedEvent.strFromU8(true)
        return gson.toJson(eventString)
    }

    fun pack(events: List<RREvent>): List<String> =
        events.map {
            pack(it)
        }

    fun unpack(event: String): RREvent {
        // The stored value is a JSON string literal, so Gson first unwraps it to the raw Latin-1
        // text before its bytes are inflated.
        val unwrappedEvent: String = gson.fromJson(event, String::class.java)
        val eventJsonString = zlibDecompress(unwrappedEvent.strToU8(true))
        return gson.fromJson(eventJsonString, RREvent::class.java)
    }

    fun unpack(events: List<String>): List<Any> =
        events.map {
            unpack(it)
        }

    private fun ByteArray.strFromU8(latin: Boolean = false): String {
        val charset = if (latin) StandardCharsets.ISO_8859_1 else StandardCharsets.UTF_8
        return String(this, charset)
    }

    private fun String.strToU8(latin: Boolean = false): ByteArray {
        val charset = if (latin) StandardCharsets.ISO_8859_1 else StandardCharsets.UTF_8
        return toByteArray(charset)
    }

    private fun zlibCompress(str: String): ByteArray {
        val input: ByteArray = str.toByteArray(StandardCharsets.UTF_8)
        // A single deflate call writes into this buffer, which is four times the input length, and
        // only the bytes it reports are kept.
        val output = ByteArray(input.size * 4)
        val deflater = Deflater()
        deflater.setInput(input)
        deflater.finish()
        val compressedDataLength: Int = deflater.deflate(output)
        // end releases the native zlib memory held by the Deflater.
        deflater.end()

        return output.copyOfRange(0, compressedDataLength)
    }

    private fun zlibDecompress(bytes: ByteArray): String {
        val inflater = Inflater()
        return ByteArrayOutputStream().use { outputStream ->
            val buffer = ByteArray(1024)
            inflater.setInput(bytes)
            var count = -1
            // The loop stops when inflate produces 0 bytes, and each pass writes only the count
            // bytes just produced.
            while (count != 0) {
                count = inflater.inflate(buffer)
                outputStream.write(buffer, 0, count)
            }
            inflater.end()
            outputStream.toString(Charsets.UTF_8.name())
        }
    }
}
