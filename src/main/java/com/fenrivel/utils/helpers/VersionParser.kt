/*
 * parse reads only the text after the last dot: "236" with no dot parses whole, and "1.2.x" throws
 * NumberFormatException. shouldForceUpdate hands its work to BundleVersionCompare.
 */
package com.fenrivel.utils.helpers

object VersionParser {

    /**
     * True when remote is a higher version than local, compared part by part.
     */
    @JvmStatic
    fun shouldForceUpdate(remote: String, local: String): Boolean = BundleVersionCompare.shouldForceUpdate(remote, local)

    /**
     * The version code that a version name stands for: its last part, the build number
     * ("4.82.1.236" gives 236).
     */
    @JvmStatic
    fun parse(version: String): Int = version.substringAfterLast('.').toInt()
}
