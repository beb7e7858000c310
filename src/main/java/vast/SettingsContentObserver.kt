/*
 * Turns change notifications into mute transitions: each onChange reads the music stream volume
 * again and compares the result with the state held since the last change, so notifications that
 * leave the mute state as it was are dropped.
 */
package vast

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.os.Handler
import com.eltetor.mobileadssdk.internal.SdkCore

/**
 * Follows the device's media volume: muted when it is 0. isMuted is this observer's last state,
 * the shared isMuted the device's; callback is told when the state changes.
 */
internal class SettingsContentObserver(handler: Handler) : ContentObserver(handler) {
    var callback: ((Boolean) -> Unit)? = null
    var isMuted = readMuted()

    override fun onChange(selfChange: Boolean) {
        val muted = readMuted()
        if (muted != isMuted) {
            isMuted = muted
            callback?.invoke(muted)
        }
    }

    companion object {
        /**
         * Inside the class, the instance isMuted shadows this one; this one reads the volume on
         * every access.
         */
        val isMuted get() = readMuted()

        private fun readMuted(): Boolean {
            val audio = SdkCore.getApplicationContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
            return audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0
        }
    }
}
