/*
 * Adapts query-info generation results to a QueryCallback. A failure passes the error string
 * straight through, and a success passes the stored ad unit id, the query string and the QueryInfo
 * itself.
 */
package privoria;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import querybase.QueryCallback;

public class QueryInfoCallback extends QueryInfoGenerationCallback {
    private String adUnitId;
    private QueryCallback callback;

    public QueryInfoCallback(String adUnitId, QueryCallback callback) {
        this.adUnitId = adUnitId;
        this.callback = callback;
    }

    @Override
    public void onFailure(String error) {
        callback.onFailure(error);
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        callback.onQueryInfo(adUnitId, queryInfo.getQuery(), queryInfo);
    }
}
