package com.fenrivel.utils.helpers;

import com.fenrivel.utils.environment.VersionComparator;

public class BundleVersionCompare {
    /**
     * Returns true only when remote is strictly greater than local, for example remote "2.1" and
     * local "2.0". An empty version always returns false.
     */
    public static Boolean shouldForceUpdate(String remote, String local) {
        if (remote.isEmpty() || local.isEmpty()) {
            return false;
        }

        if (VersionComparator.compare(remote, local) == 1) {
            return true;
        } else {
            return false;
        }
    }
}
