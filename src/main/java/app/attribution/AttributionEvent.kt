package app.attribution

/**
 * A revenue event: the product tag, its revenue and currency, the order id and the event token.
 */
class AttributionEvent(
    val tag: String,
    val revenue: Double,
    val currency: String,
    val orderId: String,
    val eventToken: String
)
