package app.attribution

/**
 * An event that the attribution service counts under its token.
 */
class CustomEvent(val eventToken: String)
