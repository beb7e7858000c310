// Stand-in for Google Play services' security provider installer (not had here): the
// platform's own TLS provider stays in use, so there is nothing to install.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    /**
     * Empty here; Play services installs an updated security provider.
     */
    public static void installIfNeeded(Context context) {
    }
}
