/*
 * Builds a one-permission request whose answer arrives later through the static onResult, which
 * the host activity calls from its permission result callback. The companion keeps the single
 * pending requester between the two calls.
 */
package permissions

import android.app.Activity
import androidx.core.app.ActivityCompat
import rebus.permissionutils.PermissionEnum

/**
 * Asks for one permission; the activity hands the answer to onResult (neverAskAgain: denied and
 * the system will not ask again).
 */
class PermissionRequester private constructor() {
    private lateinit var permission: PermissionEnum
    private var listener: (Boolean, Boolean) -> Unit = { _, _ -> }

    fun request(permission: PermissionEnum) = apply { this.permission = permission }

    fun listener(listener: (isGranted: Boolean, neverAskAgain: Boolean) -> Unit) = apply { this.listener = listener }

    fun start(activity: Activity) {
        // A second start before the answer replaces the pending requester, so only the latest
        // listener is called.
        pending = this
        // request must have been called first, otherwise reading permission throws
        // UninitializedPropertyAccessException.
        ActivityCompat.requestPermissions(activity, arrayOf(permission.toString()), REQUEST_CODE)
    }

    companion object {
        const val REQUEST_CODE = 42
        private var pending: PermissionRequester? = null

        @JvmStatic
        fun instance() = PermissionRequester()

        @JvmStatic
        fun onResult(activity: Activity, requestCode: Int, granted: Boolean) {
            // Results with another request code, or with nothing pending, are ignored.
            val requester = pending.takeIf { requestCode == REQUEST_CODE } ?: return
            pending = null
            // A granted permission gives (true, false), a denial with a rationale to show gives
            // (false, false), and a denial without one gives (false, true).
            requester.listener(granted, !granted && !ActivityCompat.shouldShowRequestPermissionRationale(activity, requester.permission.toString()))
        }
    }
}
