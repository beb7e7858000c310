package com.fenrivel.utils.helpers;

import com.fenrivel.utils.environment.VersionComparator;

public class BundleVersionCompare {
    /**
     * Returns true only when local is strictly greater than remote, for example local "2.1" and
     * remote "2.0". An empty version always returns false.
     */
    public static Boolean shouldForceUpdate(String local, String remote) {
        if (local.isEmpty() || remote.isEmpty()) {
            return false;
        }

        if (VersionComparator.compare(local, remote) == 1) {
            return true;
        } else {
            return false;
        }
    }
}
