/*
 * Tells one NetworkChangeCallback when an unmetered network appears or goes away. startListening
 * registers with the system according to the API level: on 21 and above, a NetworkCallback limited
 * to networks with the NOT_METERED capability; below that, a receiver for CONNECTIVITY_ACTION that
 * treats a connected Wi-Fi network as unmetered. The callback can be set before or after starting,
 * and events that arrive while none is set are dropped. stopListening unregisters whatever the
 * same API branch stored, and errors in both start and stop are caught and logged instead of
 * thrown.
 */
package com.amplitude.android.sessionreplay.util

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import com.amplitude.common.Logger

public class UnmeteredNetworkListener(
    private val context: Context,
    private val logger: Logger,
) {
    /**
     * Holds a single callback; setNetworkChangeCallback replaces any earlier one.
     */
    private var networkCallback: NetworkChangeCallback? = null
    /**
     * Only one of these two is set, picked by SDK_INT in startListening; stopListening reads the
     * one for the same branch.
     */
    private var networkCallbackForLowerApiLevels: BroadcastReceiver? = null
    private var networkCallbackForHigherApiLevels: ConnectivityManager.NetworkCallback? = null

    /**
     * Callback interface for network availability changes.
     */
    interface NetworkChangeCallback {
        /**
         * Called when an unmetered network becomes available.
         */
        fun onNetworkAvailable()

        /**
         * Called when the unmetered network becomes unavailable.
         */
        fun onNetworkUnavailable()
    }

    /**
     * Sets the callback to be notified of network status changes.
     * @param callback The callback to be notified of network status changes.
     */
    public fun setNetworkChangeCallback(callback: NetworkChangeCallback) {
        this.networkCallback = callback
    }

    /**
     * Starts listening for network status changes.
     */
    public fun startListening() {
        // Any throwable, such as a failed cast of the system service, is logged, and the listener
        // then stays unregistered.
        safeCall({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setupNetworkCallback() // Use NetworkCallback (API level 21 and above)
            } else {
                setupBroadcastReceiver() // Use BroadcastReceiver (below API level 21)
            }
        }) { error ->
            logger.warn("Error starting network listener: ${error.message}")
        }
    }

    @SuppressLint("NewApi", "MissingPermission")
    private fun setupNetworkCallback() {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Callbacks are per network: each network matching this request gets its own onAvailable
        // and onLost, and neither passes the Network on to NetworkChangeCallback.
        val networkRequest =
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED)
                .build()

        // Each call builds a new callback and overwrites this field, so stopListening unregisters
        // only the one stored last.
        networkCallbackForHigherApiLevels =
            object : ConnectivityManager.NetworkCallback() {
                override fun onAvailable(network: Network) {
                    networkCallback?.onNetworkAvailable()
                }

                override fun onLost(network: Network) {
                    networkCallback?.onNetworkUnavailable()
                }
            }

        connectivityManager.registerNetworkCallback(
            networkRequest,
            networkCallbackForHigherApiLevels!!,
        )
    }

    private fun setupBroadcastReceiver() {
        networkCallbackForLowerApiLevels =
            object : BroadcastReceiver() {
                @SuppressLint("MissingPermission")
                override fun onReceive(
                    context: Context,
                    intent: Intent,
                ) {
                    if (intent.action == ConnectivityManager.CONNECTIVITY_ACTION) {
                        val connectivityManager =
                            context.getSystemService(
                                Context.CONNECTIVITY_SERVICE,
                            ) as ConnectivityManager
                        val activeNetwork = connectivityManager.activeNetworkInfo
                        // Connecting counts as connected, and only Wi-Fi counts as unmetered.
                        val isWifi =
                            activeNetwork != null &&
                                activeNetwork.type == ConnectivityManager.TYPE_WIFI
                        val isConnected =
                            activeNetwork != null &&
                                activeNetwork.isConnectedOrConnecting

                        // Every CONNECTIVITY_ACTION broadcast fires one of the two methods, so the
                        // same state can be reported several times in a row.
                        if (isConnected && isWifi) {
                            networkCallback?.onNetworkAvailable()
                        } else {
                            networkCallback?.onNetworkUnavailable()
                        }
                    }
                }
            }
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(networkCallbackForLowerApiLevels, filter)
    }

    /**
     * Stops listening for network status changes.
     */
    public fun stopListening() {
        // The fields are not cleared after unregistering, so a second stop unregisters the same
        // object again. The IllegalArgumentException that follows is swallowed without a log, as
        // is an IllegalStateException. Before any start, the field is null and nothing is called.
        safeCall({
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                networkCallbackForHigherApiLevels?.let {
                    connectivityManager.unregisterNetworkCallback(
                        it,
                    )
                }
            } else {
                networkCallbackForLowerApiLevels?.let {
                    context.unregisterReceiver(it)
                }
            }
        }, { error ->
            if (error !is IllegalArgumentException && error !is IllegalStateException) {
                logger.warn("Error stopping network listener: ${error.message}")
            }
        })
    }
}
