// Stand-in for Google Play services' advertising id client (a device service not had here):
// without Play services there is no id and the call fails, as on a device without them; a run
// may set an id with -Dadvertising.id=ID (and -Dadvertising.limited=true).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import java.io.IOException;

public class AdvertisingIdClient {
    /**
     * No main-thread check here, while Play services throws IllegalStateException when this is
     * called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        String id = System.getProperty("advertising.id");
        if (id == null) throw new IOException("Google Play services not available");
        return new Info(id, Boolean.getBoolean("advertising.limited"));
    }

    public static final class Info {
        private final String id;
        private final boolean limited;

        public Info(String id, boolean limited) {
            this.id = id;
            this.limited = limited;
        }

        public String getId() { return id; }

        public boolean isLimitAdTrackingEnabled() { return limited; }
    }
}
