/*
 * Holds launch parameters taken from a deeplink in process-wide mutable companion fields that
 * callers read directly. applyDeeplink fills them from a DeeplinkData, and clear resets every
 * field to an empty string.
 */
package com.fenrivel.utils.environment

import app.attribution.DeeplinkData
import org.json.JSONObject

class LaunchParameters {
    private object SharedHolder {
        val launchParameters = LaunchParameters()
    }

    companion object {
        @JvmField var campaign: String = ""
        @JvmField var data: String = ""
        @JvmField var action: String = ""
        @JvmField var promoCode: String = ""
        @JvmField var source: String = ""
        @JvmField var medium: String = ""
        @JvmField var content: String = ""
        private val lazyInstance: Lazy<LaunchParameters> = lazy { SharedHolder.launchParameters }

        fun clear() {
            this.action = ""
            this.campaign = ""
            this.source = ""
            this.medium = ""
            this.content = ""
            this.data = ""
            this.promoCode = ""
        }

        /**
         * content is not assigned here, so it keeps whatever value it had before this call.
         */
        fun applyDeeplink(deeplinkData: DeeplinkData) {
            this.action = deeplinkData.action
            this.campaign = deeplinkData.campaign
            this.source = deeplinkData.source
            this.medium = deeplinkData.medium
            this.data = deeplinkData.data
            this.promoCode = deeplinkData.promoCode
            // A non-empty promo code overrides the deeplink's action and data: promoCode "ABC"
            // gives action redeemPromoCode and data {"promoCode":"ABC"}.
            if (this.promoCode.isNotEmpty()) {
                this.action = "redeemPromoCode"
                val dataObject = JSONObject()
                dataObject.put("promoCode", this.promoCode)
                this.data = dataObject.toString()
            }
        }
    }
}
