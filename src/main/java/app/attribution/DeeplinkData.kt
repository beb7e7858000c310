package app.attribution

/**
 * The launch attribution that a deep link carries.
 */
class DeeplinkData(
    val action: String = "",
    val campaign: String = "",
    val source: String = "",
    val medium: String = "",
    val data: String = "",
    val promoCode: String = ""
)
