package com.amplitude.android.engagement.util

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit

/**
 * A class that provides local storage functionality using Android SharedPreferences.
 * This can be used to store and retrieve various types of data.
 */
internal class LocalStorage(private val context: Context) {
    /**
     * getSharedPreferences returns the same cached instance for a given name, so fetching it on
     * every access does not reopen the "com.amplitude.engagement" file.
     */
    private val sharedPreferences: SharedPreferences
        get() = context.getSharedPreferences(
            "com.amplitude.engagement",
            Context.MODE_PRIVATE
        )

    /**
     * Stores a string value with the specified key
     */
    fun setString(key: String, value: String) {
        // apply() updates the in-memory map right away, so later reads in this process see the new
        // value, but the disk write happens asynchronously.
        sharedPreferences.edit {
            putString(key, value)
            apply()
        }
    }

    /**
     * Removes a value with the specified key
     */
    fun remove(key: String) {
        sharedPreferences.edit {
            remove(key)
            apply()
        }
    }

    /**
     * Retrieves a string value for the specified key
     * @param defaultValue The default value to return if the key doesn't exist
     */
    fun getString(key: String, defaultValue: String? = null): String? =
        sharedPreferences.getString(key, defaultValue)

    /**
     * Retrieves an integer value for the specified key
     */
    fun getInt(key: String, defaultValue: Int = 0): Int =
        sharedPreferences.getInt(key, defaultValue)

    /**
     * Retrieves a long value for the specified key
     */
    fun getLong(key: String, defaultValue: Long = 0L): Long =
        sharedPreferences.getLong(key, defaultValue)

    /**
     * Retrieves a float value for the specified key
     */
    fun getFloat(key: String, defaultValue: Float = 0f): Float =
        sharedPreferences.getFloat(key, defaultValue)

    /**
     * Stores a boolean value with the specified key
     */
    fun setBoolean(key: String, value: Boolean) {
        sharedPreferences.edit {
            putBoolean(key, value)
            apply()
        }
    }

    /**
     * Retrieves a boolean value for the specified key
     * @param defaultValue The default value to return if the key doesn't exist
     */
    fun getBoolean(key: String, defaultValue: Boolean = false): Boolean =
        sharedPreferences.getBoolean(key, defaultValue)

    /**
     * Returns all key-value pairs stored in local storage
     */
    fun getAll(): Map<String, *> =
        sharedPreferences.all

    /**
     * Checks if a key exists in local storage
     */
    fun contains(key: String): Boolean =
        sharedPreferences.contains(key)

    /**
     * Returns a set of all keys in local storage
     */
    fun getKeys(): Set<String> =
        sharedPreferences.all.keys

    /**
     * Returns a sorted list of all keys in local storage
     */
    fun getKeysSorted(): List<String> =
        sharedPreferences.all.keys.sorted()

    /**
     * Gets a key at the specified index from the sorted list of keys
     */
    fun getKeyAt(index: Int): String? {
        // Keys are re-read and sorted on every call, so an index only maps to the same key while
        // no keys are added or removed. Indices that are negative or past the end give null.
        val keys = getKeysSorted()
        return if (index in keys.indices) keys[index] else null
    }

    /**
     * Clears all data from local storage
     */
    fun clear() {
        // This wipes every key in the shared "com.amplitude.engagement" file, not just keys
        // written through one caller.
        sharedPreferences.edit {
            clear()
            apply()
        }
    }
}
