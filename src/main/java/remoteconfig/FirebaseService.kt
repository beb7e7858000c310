/*
 * A process-wide holder of one FirebaseRemoteConfig: it starts as the library's default instance
 * and setRemoteConfig swaps it, while config and configManager return the same object.
 */
package remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Holds the remote config that the start chain fetched, for the readers that come after it.
 */
class FirebaseService private constructor() {

    var config: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        private set

    fun setRemoteConfig(remoteConfig: FirebaseRemoteConfig) {
        config = remoteConfig
    }

    fun configManager(): FirebaseRemoteConfig = config

    companion object {
        /**
         * Created eagerly when the companion object is initialized.
         */
        private val instance = FirebaseService()

        @JvmStatic
        fun getInstance(): FirebaseService = instance
    }
}
