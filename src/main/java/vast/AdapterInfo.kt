/*
 * Same fields as AdUnitInfo without the ad unit id, rendered as a JSON object built by hand.
 */
package vast

internal data class AdapterInfo(
    val adapterVersion: String,
    val adapterName: String,
    val appVersion: String,
    val appBundle: String,
    val device: DeviceInfo
) {

    /**
     * Keys use the same names and order as AdUnitInfo's output, minus ad_unit_id.
     */
    override fun toString(): String {

        return "{" +
                "\"adapter_version\":\"$adapterVersion\"," +
                "\"adapter_name\":\"$adapterName\"," +
                "\"app_version\":\"$appVersion\"," +
                "\"app_bundle\":\"$appBundle\"," +
                "\"device\":$device}"
    }

}
