package com.amplitude.android.sessionreplay.storage

import android.content.Context
import com.amplitude.android.internal.SessionReplayLogger
import com.amplitude.android.sessionreplay.extensions.byteSize
import com.amplitude.android.sessionreplay.extensions.createNewFileSafe
import com.amplitude.android.sessionreplay.extensions.getDirectorySize
import com.amplitude.android.sessionreplay.extensions.writeContent
import java.io.File

/**
 * Settings in shared preferences; data blocks as files of one serialized item per line, in a
 * private directory named after the storage. A block's file is created by its first write, and a
 * new block is started when the next item would take the active one past [capacity].
 * All members are synchronized, so the storage and network threads can share one instance.
 */
internal abstract class PersistentStorage(
    context: Context,
    val storageKey: String,
    instanceName: String,
    private val capacity: Long,
    private val logger: SessionReplayLogger,
) : GenericStorage {
    private val prefs = context.getSharedPreferences("$storageKey-$instanceName", Context.MODE_PRIVATE)
    private val directory = File(context.filesDir, "$storageKey-$instanceName")
    private var activeUri: String? = null

    protected abstract fun serializeData(data: Any): String?

    protected abstract fun generateNextDataBlockUri(): String

    @Synchronized
    override fun get(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

    @Synchronized
    override operator fun set(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    @Synchronized
    override fun writeData(data: Any) {
        val line = (serializeData(data) ?: return) + "\n"
        val size = activeUri?.let { getDataBlockSize(it) } ?: -1L
        if (activeUri == null || (size > 0 && size + line.byteSize() > capacity)) {
            startNewBlock()
        }
        File(directory, activeUri!!).apply { createNewFileSafe() }.writeContent(line, append = true)
    }

    @Synchronized
    override fun getActiveDataBlockUri(): String? = activeUri

    /**
     * Oldest first: by last write, then by the number ending the name.
     */
    @Synchronized
    override fun getDataBlockUris(): List<String> =
        (directory.listFiles() ?: emptyArray())
            .sortedWith(compareBy({ it.lastModified() }, { it.name.substringAfterLast('-').toLongOrNull() }))
            .map { it.name }

    @Synchronized
    override fun getDataBlockSize(uri: String): Long = File(directory, uri).let { if (it.exists()) it.length() else -1L }

    @Synchronized
    override fun startNewBlock() {
        activeUri = generateNextDataBlockUri()
    }

    @Synchronized
    override fun readDataBlockItems(uri: String): List<String>? {
        val file = File(directory, uri)
        if (!file.exists()) return null
        return file.readLines().filter { it.isNotEmpty() }.ifEmpty { null }
    }

    @Synchronized
    override fun clearDataBlock(uri: String) {
        if (!File(directory, uri).delete()) {
            logger.debug { "Data block not deleted: $uri" }
        }
    }

    @Synchronized
    override fun getDataTotalSize(): Long = directory.getDirectorySize()
}
