package vast

/**
 * Interface for containers that manage advertising icons.
 * Extends [CloseCallback].
 */
internal interface IconContainer : CloseCallback {
    /**
     * Adds a view to the container.
     *
     * @param view The view to add.
     */
    fun addIconView(view: vast.IconLayout)

    /**
     * Removes all child icon views from the container.
     */
    fun clearIcons()
}
