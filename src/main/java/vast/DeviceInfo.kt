/*
 * Holds device and connection details and serialises them as a JSON object, with a fixed Android
 * OS type.
 */
package vast

internal class DeviceInfo(
    val manufacturer: String,
    val model: String,
    val osVersion: String,
    val language: String,
    val carrier: String,
    val connectionType: String,
    val userAgent: String,
    val advertisingId: String,
    val screenWidth: Int,
    val screenHeight: Int
) {
    val osType: String = "Android"

    /**
     * Keys are snake_case, and width and height are nested under "screen" as bare numbers; values
     * are inserted as they are.
     */
    override fun toString(): String {
        return "{\"manufacturer\":\"${manufacturer}\",\"model\":\"${model}\",\"os_type\":\"${osType}\",\"os_version\":\"${osVersion}\",\"language\":\"${language}\",\"carrier\":\"${carrier}\",\"connection_type\":\"${connectionType}\",\"user_agent\":\"${userAgent}\",\"advertising_id\":\"${advertisingId}\",\"screen\":{\"width\":${screenWidth},\"height\":${screenHeight}}}"
    }
}
