package vast

/**
 * Extends IconContainer so the presenter can add and clear icon views on the same view.
 */
internal interface VideoAdView : IconContainer {
    fun setDimensions(width: Int, height: Int)
    fun show()
    fun close()
}
