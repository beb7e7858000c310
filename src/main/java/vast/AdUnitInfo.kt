/*
 * Holds the identifiers sent with an ad unit and renders them as a JSON object built by hand.
 */
package vast

internal data class AdUnitInfo(
    val adUnitId: String,
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo
) {

    /**
     * Replaces the data-class toString; device is written unquoted through its own toString, as a
     * nested object.
     */
    override fun toString(): String {

        return "{" +
                "\"ad_unit_id\":\"$adUnitId\"," +
                "\"adapter_version\":\"$adapterVersion\"," +
                "\"adapter_name\":\"$adapterName\"," +
                "\"app_version\":\"$appVersion\"," +
                "\"app_bundle\":\"$appBundle\"," +
                "\"device\":$device}"
    }

}
