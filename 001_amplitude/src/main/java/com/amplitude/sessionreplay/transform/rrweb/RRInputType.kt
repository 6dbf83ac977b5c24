/*
 * Maps an Android input type to an rrweb input type, with Password as the only kind.
 */
package com.amplitude.sessionreplay.transform.rrweb

enum class RRInputType(rawValue: String) {
    Password("password"),
    ;

    internal companion object {

        private const val INPUT_TYPE_PASSWORD = 129
        /**
         * The match is by equality, so only INPUT_TYPE_PASSWORD yields Password and any other
         * value returns null.
         */
        fun fromAndroidInputType(inputType: Int): RRInputType? {
            return when (inputType) {
                INPUT_TYPE_PASSWORD -> Password
                else -> null
            }
        }
    }
}
