package com.amplitude.android.sessionreplay.storage

/**
 * Key-value settings plus data blocks: items are written to the active block, and whole blocks are
 * listed, read and cleared by their uri.
 */
internal interface GenericStorage {
    fun get(key: String, defaultValue: String? = null): String?

    operator fun set(key: String, value: String)

    fun writeData(data: Any)

    fun getActiveDataBlockUri(): String?

    fun getDataBlockUris(): List<String>

    fun getDataBlockSize(uri: String): Long

    fun startNewBlock()

    fun readDataBlockItems(uri: String): List<String>?

    fun clearDataBlock(uri: String)

    fun getDataTotalSize(): Long
}
