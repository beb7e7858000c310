/*
 * Carries a VPAID creative's script URL; the parameters and the web view are filled in after
 * construction and stay null until then.
 */
package vast

import com.eltetor.mobileadssdk.internal.VpaidWebView

/** A VPAID ad: the creative's script URL, its AdParameters and the web view that plays it. */
internal class VpaidData(val url: String) {
    var adParameters: String? = null
    var webView: VpaidWebView? = null
}
