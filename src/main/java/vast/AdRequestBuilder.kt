/*
 * Collects the query values for one VAST request into requestParams, keyed by AdRequestParam, next
 * to the target url. The map opens with entries every instance carries, such as a cache buster, a
 * timestamp, the app bundle and fixed capability lists. The init block then adds optional entries
 * from device state and the constructor arguments, leaving out those whose input is null, false,
 * zero or filtered. Nothing here sends anything; callers read url and requestParams after
 * construction.
 */
package vast

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Point
import android.location.LocationManager
import com.eltetor.mobileadssdk.EltetorMobileAds
import com.eltetor.mobileadssdk.internal.AdRequestParam
import com.eltetor.mobileadssdk.internal.SdkCore
import com.eltetor.mobileadssdk.internal.VastErrorCode
import com.eltetor.mobileadssdk.internal.VastResource

@SuppressLint("MissingPermission")
internal class AdRequestBuilder(
    val url: String,
    universalAdId: String?,
    adServingId: String?,
    playheadMillis: Int?,
    assetUri: String?,
    skippable: Boolean?,
    fullscreen: Boolean?,
    muted: Boolean?,
    adWidth: Int?,
    adHeight: Int?,
    reason: Int,
    errorCode: VastErrorCode?,
    clickPos: Point?
) {

    /**
     * Declared before the init block, so Kotlin fills it first; the init block writes into it and
     * would fail if the order were swapped. mutableMapOf keeps insertion order.
     */
    val requestParams: MutableMap<AdRequestParam, String> = mutableMapOf(
        AdRequestParam.CACHEBUSTING to generateCacheBuster(),
        AdRequestParam.TIMESTAMP to DurationParser.now(),
        AdRequestParam.APPBUNDLE to SdkCore.getAppBundle(),
        AdRequestParam.PAGEURL to "0",
        AdRequestParam.OMIDPARTNER to "Adcorp/${EltetorMobileAds.version}",
        AdRequestParam.LIMITADTRACKING to if (SdkCore.isLimitedAdTracking()) "1" else "0",
        AdRequestParam.APIFRAMEWORKS to "2,7",
        AdRequestParam.CLICKTYPE to "1",
        AdRequestParam.EXTENSIONS to "AdVerifications",
        AdRequestParam.MEDIAMIME to listOf(MediaMimeMacro.mediaMimeTypes(), VastResource.MimeTypes.getJavascriptMimeTypes().joinToString(","))
            .joinToString(","),
        AdRequestParam.VASTVERSIONS to "3,6,7,8,11,12,13,14"
    )

    init {
        // Any exception from the service lookup or the location read is swallowed, and LATLONG is
        // then left out.
        runCatching {
            (SdkCore.getApplicationContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).getLastKnownLocation(
                LocationManager.GPS_PROVIDER
            )?.let {
                requestParams[AdRequestParam.LATLONG] = "${it.latitude},${it.longitude}"
            }

        }

        // IFA and IFATYPE are written together, so either both appear or neither does.
        if (SdkCore.getAaid() != "00000000-0000-0000-0000-000000000000") {
            requestParams[AdRequestParam.IFA] = SdkCore.getAaid()
            requestParams[AdRequestParam.IFATYPE] = "aaid"
        }

        // The literal "unknown" is treated like null and sends no UNIVERSALADID.
        if (universalAdId != null && universalAdId != "unknown") {
            requestParams[AdRequestParam.UNIVERSALADID] = universalAdId
        }

        if (adServingId != null) {
            requestParams[AdRequestParam.ADSERVINGID] = adServingId
        }

        if (playheadMillis != null) {
            // One formatted value feeds both playhead keys, so they always match.
            val millis = DurationParser.formatMillis(playheadMillis)
            requestParams[AdRequestParam.CONTENTPLAYHEAD] = millis
            requestParams[AdRequestParam.ADPLAYHEAD] = millis
        }

        if (assetUri != null) {
            requestParams[AdRequestParam.ASSETURI] = assetUri
        }

        // This always starts with mute and icon, and null flags count as false, so skippable=true
        // with fullscreen=null yields "mute,icon,skip".
        requestParams[AdRequestParam.PLAYERCAPABILITIES] =
            mutableListOf("mute", "icon").also {
                if (skippable == true) it.add("skip")
                if (fullscreen == true) it.add("fullscreen")
            }.joinToString(",")

        mutableListOf<String>().also { inventoryState ->
            if (skippable == true) inventoryState.add("skippable")
            // INVENTORYSTATE is omitted rather than sent empty; only "skippable" can appear in it.
            if (!inventoryState.isEmpty())
                requestParams[AdRequestParam.INVENTORYSTATE] =
                    inventoryState.joinToString(",")
        }

        mutableListOf<String>().also { playerState ->
            if (muted == true) playerState.add("muted")
            if (fullscreen == true) playerState.add("fullscreen")
            if (!playerState.isEmpty())
                // For example, muted=true and fullscreen=true give "muted,fullscreen"; with
                // neither flag set, no PLAYERSTATE key is written.
                requestParams[AdRequestParam.PLAYERSTATE] = playerState.joinToString(",")
        }

        // Both sides are needed; one null dimension drops PLAYERSIZE entirely. Pixels are
        // converted with DisplayUtils.pxToDp.
        if (adWidth != null && adHeight != null) {
            requestParams[AdRequestParam.PLAYERSIZE] =
                "${DisplayUtils.pxToDp(adWidth)},${DisplayUtils.pxToDp(adHeight)}"
        }

        // Zero means no reason and leaves the key out.
        if (reason != 0) {
            requestParams[AdRequestParam.REASON] = reason.toString()
        }

        if (errorCode != null) {
            requestParams[AdRequestParam.ERRORCODE] = errorCode.code
        }

        if (clickPos != null) {
            requestParams[AdRequestParam.CLICKPOS] =
                "${DisplayUtils.pxToDp(clickPos.x)},${DisplayUtils.pxToDp(clickPos.y)}"
        }
    }

    companion object {
        /**
         * The inclusive range keeps the value at exactly eight digits, from 10000000 to 99999999.
         */
        fun generateCacheBuster(): String = (10000000..99999999).random().toString()
    }
}
