/*
 * Mutable, process-wide network timeouts in milliseconds, each defaulting to 15 seconds.
 */
package vast

internal object NetworkTimeouts {
    var connectTimeoutMs: Int = 15_000
    var readTimeoutMs: Int = 15_000
    var writeTimeoutMs: Int = 15_000
}
