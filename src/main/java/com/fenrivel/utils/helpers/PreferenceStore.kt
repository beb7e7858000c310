/*
 * The companion creates the one instance, every getInstance call returns it, and the private
 * constructor allows no other.
 */
package com.fenrivel.utils.helpers

/**
 * Values shared between the parts of the app. The ready flag joins the start chain's data branch
 * (set from worker threads when the environment is written) and its splash branch (read on the main
 * thread at each animation end).
 */
class PreferenceStore private constructor() {

    /** Package names whose presence marks an emulator. */
    var emulatorPackageNames: Array<String> = emptyArray()

    /** The ad unit ids (the build's ADMOB_* strings, set when the app starts). */
    var adInterstitialId: String = ""
    var adBannerId: String = ""
    var adRewardedId: String = ""

    /** The Vivox voice chat's API key, domain and token issuer (the build's VIVOX_* strings). */
    var vivoxApi: String = ""
    var vivoxDomain: String = ""
    var vivoxIssuer: String = ""

    @Volatile
    private var ready = false

    fun setReady(value: Boolean) {
        ready = value
    }

    fun isReady(): Boolean = ready

    companion object {
        private val store = PreferenceStore()

        @JvmStatic
        fun getInstance(): PreferenceStore = store
    }
}
