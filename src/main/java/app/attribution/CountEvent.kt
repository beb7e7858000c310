package app.attribution

/**
 * A counted event, sent under its token.
 */
class CountEvent(val eventToken: String)
