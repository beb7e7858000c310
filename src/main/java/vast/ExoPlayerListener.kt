/*
 * Bridges ExoPlayer state changes to the wrapping ExoVideoPlayer; both the end and an error remove
 * the pending progressRunnable from the player's handler before the callback, so no progress
 * update follows completion or failure.
 */
package vast

import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.eltetor.mobileadssdk.internal.ExoVideoPlayer

/**
 * The ad video's player events to ExoVideoPlayer's callbacks: ready gives the duration (ms),
 * the end stops the progress updates and completes, an error stops them and reports it.
 */
internal class ExoPlayerListener(private val player: ExoVideoPlayer, private val exoPlayer: ExoPlayer) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        when (playbackState) {
            // Each return to READY, such as after buffering, calls onDuration again; other states
            // are ignored.
            Player.STATE_READY -> player.onDuration(exoPlayer.duration.toInt())
            Player.STATE_ENDED -> {
                player.handler.removeCallbacks(player.progressRunnable)
                player.onComplete()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        player.handler.removeCallbacks(player.progressRunnable)
        player.onError(error)
    }
}
