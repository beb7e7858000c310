package vast

import com.eltetor.mobileadssdk.internal.ErrorMessage
import logging.SdkLogger

/**
 * Utility object for accessing Android system properties.
 *
 * Provides a method to read a system property value by name.
 * Returns an empty string if the property cannot be read.
 */
internal object SystemProperties {
    /**
     * Retrieves the value of a system property.
     *
     * @param propName The name of the system property to retrieve.
     * @return The value of the property, or an empty string if not found or on error.
     */
    fun getSystemProperty(propName: String): String {
        return try {
            SdkLogger.debug("BMAS", "Reading debug log flag")
            val process = ProcessBuilder()
                .command("/system/bin/getprop", propName)
                .redirectErrorStream(true)
                .start()

            // Only the first output line is read, and no output gives "". Because stderr is
            // merged, an error line can come back as the value.
            val result = process.inputStream.bufferedReader().use { it.readLine() ?: "" }
            // The process is destroyed without waiting for it to exit.
            process.destroy()
            result
        } catch (e: Exception) {
            // Any failure, including a missing getprop binary, is logged and yields "".
            SdkLogger.error("BMAS", ErrorMessage.FAILED_TO_READ_LOG_FLAG.message, e)
            ""
        }
    }
}
