/*
 * A fixed comma-separated list of MP4, WebM and 3GPP video.
 */
package vast

/** The MEDIAMIME macro: the video types the player takes. */
internal object MediaMimeMacro {
    fun mediaMimeTypes() = "video/mp4,video/webm,video/3gpp"
}
