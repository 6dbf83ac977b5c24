/*
 * Reflection lookups that return null instead of throwing when a class or member is missing.
 * Fields and methods are made accessible, and only members declared on the class itself are
 * searched, not inherited ones.
 */
package com.amplitude.android.sessionreplay.compose

import java.lang.reflect.Field
import java.lang.reflect.Method

internal object ReflectionUtils {
    fun getJavaClassByName(name: String): Class<*>? {
        return runCatching { Class.forName(name) }.getOrNull()
    }

    fun Class<*>.getFieldByName(name: String): Field? {
        return runCatching {
            getDeclaredField(name).apply { isAccessible = true }
        }.getOrNull()
    }

    fun Class<*>.getMethodByName(
        name: String,
        vararg paramTypes: Class<*>,
    ): Method? {
        return runCatching {
            getDeclaredMethod(name, *paramTypes).apply { isAccessible = true }
        }.getOrNull()
    }
}
