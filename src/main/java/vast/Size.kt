package vast

/**
 * Both dimensions default to -1.
 */
internal data class Size(var width: Int = -1, var height: Int = -1)
