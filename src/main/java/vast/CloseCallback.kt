/*
 * Declares one no-argument hook, onClose, for close notifications.
 */
package vast

internal interface CloseCallback {
    fun onClose()
}
