package vast

/**
 * Both dimensions default to -1; toString prints the name Size.
 */
internal data class Size2(var width: Int = -1, var height: Int = -1) {

    override fun toString() = "Size(width=$width, height=$height)"

}
