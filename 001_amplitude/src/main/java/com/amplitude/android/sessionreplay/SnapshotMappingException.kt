/*
 * Exception used for snapshot failures such as a timeout or a missing root.
 */
package com.amplitude.android.sessionreplay

internal class SnapshotMappingException(msg: String) : Exception(msg)
