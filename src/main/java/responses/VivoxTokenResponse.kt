/*
 * Wraps one nullable token string; token() returns it unchanged, null included.
 */
package responses

/** The game server's answer to a Vivox token request: {"token": "..."}. */
class VivoxTokenResponse(private val token: String?) {
    fun token(): String? = token
}
