/*
 * Holder for one native ad session: SDK info, a session id and a copy of the supplied items, each
 * also indexed under a random UUID string. The constructor fixes the web view, error message and
 * label to null and the source type to NATIVE. The getters expose these values, with the id map
 * returned as a read-only view.
 */
package vast;

import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.eltetor.mobileadssdk.internal.SessionSourceType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class AdSessionData
{
    public final SdkInfo sdkInfo;
    public final WebView webView;
    public final String sessionId;
    public final SessionSourceType sourceType;
    public final ArrayList items;
    @Nullable
    public final String errorMessage;
    public final String label;
    public final HashMap itemsById;

    public AdSessionData(SdkInfo sdkInfo, String sessionId, ArrayList items)
    {
        super();
        this.items = new ArrayList();
        this.itemsById = new HashMap();
        this.sdkInfo = sdkInfo;
        this.webView = null;
        this.sessionId = sessionId;
        this.sourceType = SessionSourceType.NATIVE;
        // The items are copied into a new list, so later changes to the caller's list do not reach
        // this session; a null list throws at addAll.
        this.items.addAll(items);
        // Each item is registered under a freshly generated random key.
        for (Object item : items) {
            // A duplicate item gets a separate entry each time, and the keys differ on every
            // construction, so they cannot be recomputed.
            itemsById.put(UUID.randomUUID().toString(), item);
        }
        this.errorMessage = null;
        this.label = null;
    }

    public final SessionSourceType getSourceType()
    {
        return sourceType;
    }

    public final Map<String, SessionResource> getItemsById()
    {
        // The read-only wrapper still shows any later change to the underlying map.
        return Collections.unmodifiableMap(itemsById);
    }

    public final String getSessionId()
    {
        return sessionId;
    }

    public final WebView getWebView()
    {
        return webView;
    }
}
