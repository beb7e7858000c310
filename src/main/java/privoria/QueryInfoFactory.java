/*
 * Starts query-info generation for an ad placement. It builds a request from the
 * AdRequestProvider, wraps the QueryResultListener and the AdLoadListener in one AdCallbackPair,
 * and hands QueryInfo.generate a QueryInfoCallback bound to the placement id. The format-only
 * entry point first gets an ad unit id from getAdUnitId and then takes the same path.
 */
package privoria;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;
import com.unity3d.scar.adapter.common.QueryResultListener;
import com.unity3d.scar.adapter.common.scarads.UnityAdFormat;

import adrequest.AdRequestProvider;
import querybase.AdCallbackPair;
import querybase.AdLoadListener;
import querybase.QueryCallback;
import querybase.QueryInfoLoader;

public class QueryInfoFactory extends QueryInfoLoader {
    private AdRequestProvider requestProvider;

    public QueryInfoFactory(AdRequestProvider requestProvider) {
        this.requestProvider = requestProvider;
    }

    @Override
    public void generateQueryInfo(
            Context context, String placementAdUnitID,
            UnityAdFormat format,
            final QueryResultListener unityCallback,
            AdLoadListener listener) {

        // A fresh request is built on every call, so no request is shared between generations.
        AdRequest adRequest = requestProvider.createRequest();

        // Both listeners receive the outcome through this one pair, which the callback reports to.
        QueryCallback callback
                = new AdCallbackPair<>(unityCallback, listener);

        QueryInfoCallback queryInfoCallback =
                new QueryInfoCallback(placementAdUnitID, callback);

        QueryInfo.generate(
                context, toAdFormat(format), adRequest, queryInfoCallback);
    }

    @Override
    public void generateQueryInfoForFormat(
            Context context,
            UnityAdFormat adFormat,
            final QueryResultListener unityCallback,
            AdLoadListener adLoadListener) {

        // The ad unit id comes from the inherited getAdUnitId for this format, and the same format
        // is also passed on to be mapped.
        generateQueryInfo(
                context, getAdUnitId(adFormat),
                adFormat, unityCallback, adLoadListener);
    }

    /**
     * BANNER and REWARDED map directly, and every other value falls back to INTERSTITIAL; a null
     * format throws NullPointerException from the switch.
     */
    public AdFormat toAdFormat(UnityAdFormat format) {
        switch (format) {
            case BANNER:
                return AdFormat.BANNER;
            case REWARDED:
                return AdFormat.REWARDED;
            default:
                return AdFormat.INTERSTITIAL;
        }
    }
}
