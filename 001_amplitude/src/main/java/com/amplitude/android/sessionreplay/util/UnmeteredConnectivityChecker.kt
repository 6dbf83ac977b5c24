/*
 * Reports whether the current network is unmetered, and always answers false when the
 * ACCESS_NETWORK_STATE permission is missing. The permission is checked once at construction,
 * which also logs a warning if it is absent. On API 23 and above the active network's capabilities
 * decide; below that, only an active Wi-Fi connection that is connected or connecting counts. Any
 * throwable during the check is logged and turns into false.
 */
package com.amplitude.android.sessionreplay.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import androidx.annotation.VisibleForTesting
import com.amplitude.common.Logger

public class UnmeteredConnectivityChecker(
    private val context: Context,
    private val logger: Logger,
) {
    /**
     * Mutable so tests can force either branch of isConnectedAndUnmetered.
     */
    @VisibleForTesting
    internal var isMarshmallowAndAbove: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    /**
     * Read once here, so a permission granted or revoked later is not seen.
     */
    private val hasPermission: Boolean = hasPermission(context, ACCESS_NETWORK_STATE)

    init {
        if (!hasPermission) {
            logger.warn("No ACCESS_NETWORK_STATE permission, offline mode is not supported. To enable, add <uses-permission android:name=\"android.permission.ACCESS_NETWORK_STATE\" /> to your AndroidManifest.xml. Learn more at https://www.docs.developers.amplitude.com/data/sdks/android-kotlin/#offline-mode")
        }
    }

    /**
     * Checks if the device is connected to an unmetered network (e.g., Wi-Fi).
     * @return `true` if the device is connected to an unmetered network, `false` otherwise.
     */
    @SuppressLint("MissingPermission", "NewApi")
    fun isConnectedAndUnmetered(): Boolean {
        if (!hasPermission) {
            return false
        }
        // safeCall returns null after a throwable, and the trailing ?: false turns that into
        // false.
        return safeCall({
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (cm is ConnectivityManager) {
                if (isMarshmallowAndAbove) {
                    val activeNetwork = cm.activeNetwork ?: return@safeCall false
                    val networkCapabilities = cm.getNetworkCapabilities(activeNetwork) ?: return@safeCall false
                    return@safeCall networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                } else {
                    @Suppress("Deprecation")
                    val networkInfo = cm.activeNetworkInfo
                    // Only Wi-Fi counts on this path, so other unmetered network types return
                    // false.
                    @Suppress("Deprecation")
                    return@safeCall networkInfo != null &&
                        networkInfo.type == ConnectivityManager.TYPE_WIFI &&
                        networkInfo.isConnectedOrConnecting
                }
            } else {
                logger.debug("Service is not an instance of ConnectivityManager. Offline mode is not supported")
            }
            // Reached only when the service is not a ConnectivityManager; the network is then
            // treated as unmetered.
            return@safeCall true
        }) { error ->
            logger.warn("Error checking network connectivity: ${error.message}")
            logger.warn(error.stackTraceToString())
        } ?: false
    }

    private fun hasPermission(
        context: Context,
        permission: String,
    ): Boolean = context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val ACCESS_NETWORK_STATE: String =
            "android.permission.ACCESS_NETWORK_STATE"
    }
}
