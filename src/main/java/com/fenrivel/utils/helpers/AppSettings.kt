/*
 * Backs every property with one SharedPreferences file and falls back to values fixed at init. The
 * fields are lateinit, so any access before init throws UninitializedPropertyAccessException.
 * Setters write with apply, and storing null removes the key, so the getter returns its default
 * again; for example, setting url to null brings back the extracted bundle's file URL.
 */
package com.fenrivel.utils.helpers

import android.content.Context
import android.content.SharedPreferences
import co.tamatem.vipbaloot.R
import com.fenrivel.utils.files.Manage

/**
 * The app's persisted settings. init must run first (the Application does it); the server
 * addresses default to the API_URL and SOCKET_URL resources, the web UI to the extracted bundle,
 * until a value is stored.
 */
object AppSettings {

    /** The preferences file, shared with the older screens' UserPrefs. */
    const val STORE = "app_settings"

    /**
     * Assigned only by init; every getter below reads it.
     */
    private lateinit var preferences: SharedPreferences
    private lateinit var defaultApi: String
    private lateinit var defaultSocket: String
    private lateinit var defaultUrl: String
    private lateinit var defaultDeltaCollect: String

    /**
     * Calling init again re-reads the resources and the bundle path and reopens the same file.
     */
    @JvmStatic
    fun init(context: Context) {
        preferences = context.getSharedPreferences(STORE, Context.MODE_PRIVATE)
        defaultApi = context.getString(R.string.API_URL)
        defaultSocket = context.getString(R.string.SOCKET_URL)
        // The bundle path is captured once here, and the url getter returns this string without
        // asking Manage again.
        defaultUrl = "file://" + Manage(context).contentFolderPath
        // The collect default comes from resources the same way, and deltaCollect's stored value
        // overrides it.
        defaultDeltaCollect = context.getString(R.string.DELTADNA_COLLECT_URL)
    }

    /** Where the web UI is loaded from: the extracted bundle unless another target was set. */
    var url: String?
        get() = preferences.getString("url", defaultUrl)
        set(value) = preferences.edit().putString("url", value).apply()

    /**
     * A stored value, even an empty string, wins over the API_URL default; only a missing key
     * falls back.
     */
    var api: String?
        get() = preferences.getString("api", defaultApi)
        set(value) = preferences.edit().putString("api", value).apply()

    /**
     * Follows the same rule as api, with the SOCKET_URL resource as the fallback.
     */
    var socket: String?
        get() = preferences.getString("socket", defaultSocket)
        set(value) = preferences.edit().putString("socket", value).apply()

    /** The advertising id set on the debug screen. */
    var idfa: String?
        get() = preferences.getString("idfa", null)
        set(value) = preferences.edit().putString("idfa", value).apply()

    /** DeltaDNA's collect server (the environment key is appended to it). */
    var deltaCollect: String?
        get() = preferences.getString("deltaCollect", defaultDeltaCollect)
        set(value) = preferences.edit().putString("deltaCollect", value).apply()

    /** The version whose web bundle is extracted in the app's files. */
    var bundleVersion: String?
        get() = preferences.getString("bundleVersion", null)
        set(value) = preferences.edit().putString("bundleVersion", value).apply()

    /** The game server's answer to the latest purchase initiation (holds its transactionId). */
    var initiatedPurchase: String?
        get() = preferences.getString("initiatedPurchase", null)
        set(value) = preferences.edit().putString("initiatedPurchase", value).apply()

    /** The purchase transactions already reported to analytics. */
    var trackedTransactionIds: Set<String>?
        get() = preferences.getStringSet("trackedTransactionIds", null)
        set(value) = preferences.edit().putStringSet("trackedTransactionIds", value).apply()

    /** The player's products (a JSON object), answered after a purchase. */
    fun getStoredProducts(): String? = preferences.getString("storedProducts", null)

    /** The signed-in player's id (the user action stores it through UserPrefs.setUserID). */
    fun getUserId(): String? = preferences.getString("userId", null)

    /** Records that the company logo has been shown and the start went on to the splash. */
    fun markLoaded() = preferences.edit().putBoolean("loaded", true).apply()
}
