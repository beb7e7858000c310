/*
 * Compares dotted version strings part by part and returns -1, 0 or 1, like a comparator.
 */
package com.fenrivel.utils.environment;

public class VersionComparator {
    public static int compare(String leftVersion, String rightVersion) {
        String[] leftParts = leftVersion.split("\\.");
        String[] rightParts = rightVersion.split("\\.");
        int i = 0;
        // Skips leading parts that are equal as text, so "1.2.3" against "1.2.10" stops at index
        // 2.
        while (i < leftParts.length && i < rightParts.length && leftParts[i].equals(rightParts[i])) {
            i++;
        }
        if (i < leftParts.length && i < rightParts.length) {
            // Parts are compared as numbers, so "10" beats "3"; a non-numeric part throws
            // NumberFormatException.
            int diff = Integer.valueOf(leftParts[i]).compareTo(Integer.valueOf(rightParts[i]));
            return Integer.signum(diff);
        } else {
            // One version is a prefix of the other, so the longer wins: "1.2" against "1.2.0"
            // gives -1.
            return Integer.signum(leftParts.length - rightParts.length);
        }
    }
}
