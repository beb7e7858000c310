/*
 * Callback contract for receiving each paid ad impression as a Bundle.
 */
package advertising

import android.os.Bundle

/**
 * Receives each paid ad impression (network, format, placement, revenue).
 */
interface AdsImpressions {
    fun trackImpression(bundle: Bundle)
}
