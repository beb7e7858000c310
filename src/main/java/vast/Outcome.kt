/*
 * Carries a result code and message, with an optional payload and detail.
 */
package vast

internal data class Outcome<T>(
  val code: Int,
  val message: String,
  val payload: T?,
  val detail: String?
)
