package com.fenrivel.utils.environment;

public class VersionComparator {
    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as integers, so "1.10" against "1.9"
     * gives 1.
     */
    public static int compare(String left_version, String right_version) {
        String[] a1 = left_version.split("\\.");
        String[] a2 = right_version.split("\\.");
        int i = 0;
        while (i < a1.length && i < a2.length && a1[i].equals(a2[i])) {
            i++;
        }
        if (i < a1.length && i < a2.length) {
            // A part that is not an integer makes Integer.valueOf throw NumberFormatException.
            int diff = Integer.valueOf(a1[i]).compareTo(Integer.valueOf(a2[i]));
            return Integer.signum(diff);
        } else {
            // One version is a prefix of the other, so the longer one wins: "1.2.0" against "1.2"
            // gives 1.
            return Integer.signum(a1.length - a2.length);
        }
    }
}
