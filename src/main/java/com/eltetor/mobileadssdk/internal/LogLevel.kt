package com.eltetor.mobileadssdk.internal

/**
 * Log levels for the BMAS SDK.
 *
 * @param level Log level number.
 */
enum class LogLevel(
    @JvmField
    val level: Int
) {
    OFF(0),
    ERROR(1),
    INFO(2),
    FULL(3);

    /**
     * Converts an integer log level to the corresponding [LogLevel] enum value.
     * If the value is invalid, [LogLevel.OFF] is returned.
     */
    internal companion object LogLevelLookup {
        @JvmStatic
        fun fromValue(value: Int): LogLevel = values().find { it.level == value } ?: OFF
    }
}
