/*
 * Drives a voice chat session through a chain of native SDK calls, with each step tracked by the
 * state object held in currentState. Incoming requests (join, leave, kick, mute, toggle) arrive as
 * JSON text, are checked, and become events or direct module calls. Async SDK callbacks such as
 * didConnect, didLogin and didJoin set the connected, loggedIn and joined flags and feed success
 * or Leave events back in. Every assignment to currentState runs renderState, which makes the
 * native call for the state just entered and may assign currentState again, so one event can
 * cascade through several states. Login, join, kick and moderator mute first fetch a token from
 * the backend, and outcomes and failures go to the delegate.
 */
package com.fenrivel.base.voice.chat

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import co.tamatem.vipbaloot.R

import com.fenrivel.base.requests.api.RetrofitClient
import com.fenrivel.base.requests.vivox.VivoxTokenActions
import com.fenrivel.base.voice.chat.interfaces.IVivoxClient
import com.fenrivel.base.voice.chat.interfaces.IVivoxClientDelegate
import com.fenrivel.base.voice.chat.statemachine.ConnectedState
import com.fenrivel.base.voice.chat.statemachine.ConnectingState
import com.fenrivel.base.voice.chat.statemachine.DesyncState
import com.fenrivel.base.voice.chat.statemachine.IdleState
import com.fenrivel.base.voice.chat.statemachine.InitializedState
import com.fenrivel.base.voice.chat.statemachine.JoinedState
import com.fenrivel.base.voice.chat.statemachine.JoiningState
import com.fenrivel.base.voice.chat.statemachine.LoggedInState
import com.fenrivel.base.voice.chat.statemachine.LoggingInState
import com.fenrivel.base.voice.chat.statemachine.VivoxEvent
import com.fenrivel.base.voice.chat.statemachine.VivoxState
import com.fenrivel.utils.helpers.AlertHelper
import com.fenrivel.utils.helpers.PreferenceStore
import com.vivox.sdk.JniHelpers

import kotlin.properties.Delegates

import org.json.JSONObject

import rebus.permissionutils.PermissionEnum

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import permissions.AppSettingsOpener
import permissions.PermissionRequester

import logging.AppLogger

import com.fenrivel.base.models.users.CurrentUser

import responses.VivoxTokenResponse

import callbacks.TokenCallback

/**
 * The activity starts permission requests and supplies isFinishing to the alerts; delegate
 * receives every error and participant notification raised below.
 */
class VivoxClient(var activity: Activity, var context: Context, var delegate: IVivoxClientDelegate): IVivoxClient {

    /**
     * Set true only by successful didConnect, didLogin and didJoin callbacks, and cleared by
     * didDisconnect, didLogout and didLeft. In DesyncState, renderState reads these three flags to
     * choose which success event to replay, checking joined first, then loggedIn, then connected.
     */
    var connected = false
    var joined = false
    var loggedIn = false

    /**
     * The local user's join mode from the last join request; it picks the JOIN_MUTED token action
     * in handleJoin and triggers the self-mute in onParticipantSpeaking.
     */
    var muted = false

    var TAG = "VivoxClient"
    var channelName = ""
    /**
     * Holds the id from the most recent handleMute call. onUserMuteForMe reports it on failure, so
     * with overlapping mute requests the error names whichever id was stored last.
     */
    var mutedUser = ""
    var issuer = ""

    var apiKey = ""
    var domain = ""

    /**
     * Both handles are passed to initSDK, which is called only in the InitializedState-after-Idle
     * branch of renderState.
     */
    private val connector = "c1"
    private val sessionGroupHandle = "sg1"

    // Every state change is rendered with the new and the previous state.
    var currentState: VivoxState by Delegates.observable(IdleState()) { property, oldValue, newValue ->
        renderState(newValue, oldValue)
    }

    /**
     * The settings are read before the Initialize event because rendering InitializedState after
     * IdleState calls initSDK with apiKey, issuer and domain. The initial IdleState value is never
     * rendered, since the observable fires only on assignment.
     */
    init {
        this.apiKey = PreferenceStore.getInstance().vivoxApi
        this.domain = PreferenceStore.getInstance().vivoxDomain
        this.issuer = PreferenceStore.getInstance().vivoxIssuer
        // The native helpers are set up here, ahead of the Initialize event, so this always
        // precedes any initSDK call made from renderState.
        JniHelpers.init(context, null, arrayOf("flavourmodule"))
        this.currentState = this.currentState.consumeEvent(VivoxEvent.Initialize())
    }

    /**
     * Shows the runtime RECORD_AUDIO request. A grant continues the flow with a Connect event,
     * while a denial backs out with Leave and reports joinFailed.
     */
    private fun askMicPermission() {
        PermissionRequester.instance().request(PermissionEnum.RECORD_AUDIO)
            .listener { isGranted, neverAskAgain ->
                if (isGranted) {
                    AppLogger.debug(context, "Record audio permission allowed", true)
                    this.currentState = this.currentState.consumeEvent(VivoxEvent.Connect())
                } else {
                    this.currentState = this.currentState.consumeEvent(VivoxEvent.Leave())
                    delegate.error(VivoxError.joinFailed)
                    // After never ask again the system prompt no longer appears, so the alert
                    // offers a way into the app settings instead; an ordinary denial is only
                    // logged.
                    if (!neverAskAgain) {
                        AppLogger.debug(context, "Record audio permission denied", true)
                    } else {
                        AlertHelper.showAlert(
                            context.getString(R.string.alert_title_PermissionFailed),
                            context.getString(R.string.alert_message_PermissionFailed),
                            context.getString(R.string.alert_button_Settings),
                            {
                                AppLogger.debug(context, "Opened app settings for permissions", true)
                                AppSettingsOpener.open(context, context.packageName)
                            },
                            context.getString(R.string.alert_button_Dismiss),
                            {
                                AppLogger.debug(context, "Record audio permission denied forever", true)
                            },
                            context, activity.isFinishing
                        )
                    }
                }
            }
            .start(activity)
    }

    private fun checkMicPermission(): Boolean {
        // Checks the grant at call time rather than caching it, so join, didJoin and
        // onParticipantAdded each see the current permission.
        return context.checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Delivers a token to callback either locally or from the backend. In the debug branch the
     * token comes synchronously from the native caller and is built from fromUri and channelUri
     * rather than the channel argument. Otherwise the request is enqueued through Retrofit, and
     * the callback runs later, after this method has returned.
     */
    private fun getToken(useDebug: Boolean, action: String, channel: String?, participantId: String?, callback: TokenCallback) {
        if (useDebug) {
            if (action == VivoxTokenActions.LOGIN.value) {
                callback.complete(VivoxNativeCaller().getDebugLoginToken(this.fromUri))
            } else if (action == VivoxTokenActions.JOIN.value) {
                callback.complete(VivoxNativeCaller().getDebugJoinToken(this.fromUri, this.channelUri))
            } else if (action == VivoxTokenActions.JOIN_MUTED.value) {
                callback.complete(VivoxNativeCaller().getDebugJoinMutedToken(this.fromUri, this.channelUri))
            } else if (action == VivoxTokenActions.MUTE.value) {
                callback.complete(VivoxNativeCaller().getDebugMuteToken(this.fromUri, this.channelUri, participantId))
            }
        } else {
            RetrofitClient.api().generateVivoxToken(CurrentUser.shared.token, action, channel, participantId).enqueue(object : Callback<VivoxTokenResponse> {
                override fun onFailure(call: Call<VivoxTokenResponse>, t: Throwable) {
                    AppLogger.debug(context, "Failed generating token. Action: " + action + " Error: " + t.message, true)
                    // A transport failure has no HTTP status, so failed always receives 404 here;
                    // a non-2xx response passes its real code and error body instead.
                    callback.failed(t.message, 404)
                }

                override fun onResponse(call: Call<VivoxTokenResponse>, response: Response<VivoxTokenResponse>) {
                    AppLogger.debug(context, "Success generating token. Action: " + action + " Response: " + response.isSuccessful, true)
                    if (response.isSuccessful) {
                        callback.complete(response.body()!!.token())
                    } else {
                        callback.failed(response.errorBody()!!.string(), response.code())
                    }
                }
            })
        }
    }

    /**
     * The two branches differ only in the token action, JOIN_MUTED versus JOIN, and
     * VivoxModule.join also receives muted. A null token skips the join without calling failed, so
     * the state stays where processJoin left it.
     */
    private fun handleJoin() {
        if (this.muted) {
            getToken(false, VivoxTokenActions.JOIN_MUTED.value, channelName, null, object : TokenCallback {
                override fun complete(token: String?) {
                    token?.let {
                        VivoxModule.join(accountName, channelName, fromUri, channelUri, token, muted)
                    }
                }

                // A token failure backs out with Leave and reports joinFailed, the same outcome as
                // a blank URI in processJoin.
                override fun failed(errorBody: String, code: Int) {
                    delegate.error(VivoxError.joinFailed)
                    currentState = currentState.consumeEvent(VivoxEvent.Leave())
                }
            })
        } else {
            getToken(false, VivoxTokenActions.JOIN.value, channelName, null, object : TokenCallback {
                override fun complete(token: String?) {
                    token?.let {
                        VivoxModule.join(accountName, channelName, fromUri, channelUri, token, muted)
                    }
                }

                override fun failed(errorBody: String, code: Int) {
                    delegate.error(VivoxError.joinFailed)
                    currentState = currentState.consumeEvent(VivoxEvent.Leave())
                }
            })
        }
    }

    /**
     * The backend gets the raw id, while the module gets it wrapped by getParticipantId. No
     * channel is sent with the token request, and a failure reports kickFailed with the id and
     * leaves the state unchanged.
     */
    private fun handleKick(id: String) {
        getToken(false, VivoxTokenActions.KICK.value, null, id, object : TokenCallback {
            override fun complete(token: String?) {
                token?.let {
                    VivoxModule.kick(accountName, getParticipantId(id), fromUri, channelUri, channelName, token)
                }
            }

            override fun failed(errorBody: String, code: Int) {
                delegate.error(VivoxError.kickFailed, id)
            }
        })
    }

    /**
     * Unlike a failed join token, a failed login token only sends Leave and reports nothing to the
     * delegate.
     */
    private fun handleLogin() {
        getToken(false, VivoxTokenActions.LOGIN.value, null, null, object : TokenCallback {
            override fun complete(token: String?) {
                token?.let {
                    VivoxModule.login(accountName, fromUri, token)
                }
            }

            override fun failed(errorBody: String, code: Int) {
                currentState = currentState.consumeEvent(VivoxEvent.Leave())
            }
        })
    }

    /**
     * Only a moderator mute requests a token; otherwise mute is called at once with an empty token
     * string and moderator false. Example: with issuer iss and domain dom, id bob is passed as
     * sip:.iss.bob.@dom.
     */
    private fun handleMute(id: String, muted: Boolean, moderator: Boolean) {
        this.mutedUser = id
        if(moderator) {
            getToken(false, VivoxTokenActions.MUTE.value, channelName, id, object : TokenCallback {
                override fun complete(token: String?) {
                    token?.let {
                        VivoxModule.mute(accountName, getParticipantId(id), muted, fromUri, channelName, channelUri, token, moderator)
                    }
                }

                override fun failed(errorBody: String, code: Int) {
                    delegate.error(VivoxError.muteFailed, id)
                }
            })
        } else {
            VivoxModule.mute(accountName, getParticipantId(id), muted, fromUri, channelName, channelUri, "", moderator)
        }
    }

    /**
     * Guards the join against a missing username: accountName and fromUri are empty when the
     * profile username is null. Any blank value ends the attempt with joinFailed and Leave instead
     * of requesting a token.
     */
    private fun processJoin() {
        if (accountName.isBlank() || fromUri.isBlank() || channelUri.isBlank()) {
            delegate.error(VivoxError.joinFailed)
            currentState = currentState.consumeEvent(VivoxEvent.Leave())
        } else {
            handleJoin()
        }
    }

    /**
     * The same guard as processJoin, without the channel check and without a delegate error.
     */
    private fun processLogin() {
        if (accountName.isBlank() || fromUri.isBlank()) {
            currentState = currentState.consumeEvent(VivoxEvent.Leave())
        } else {
            handleLogin()
        }
    }

    /**
     * Runs from the currentState observer after each assignment, so the native call for the newly
     * entered state happens here. Branches that assign currentState re-enter this method before
     * returning, which gives a nested cascade. Afterwards state and previousState still describe
     * the outer change, so no code placed after such an assignment may rely on them.
     */
    private fun renderState(state: VivoxState, previousState: VivoxState) {
        when (state) {
            is IdleState -> AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: Idle", true)
            is DesyncState -> {
                AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: DesyncState", true)
                currentState = if (joined) {
                    AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - JOINED EVENT", true)
                    currentState.consumeEvent(VivoxEvent.JoinedSuccess())
                } else if(loggedIn) {
                    AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LOGGED IN EVENT", true)
                    currentState.consumeEvent(VivoxEvent.LoggedInSuccess())
                } else if(connected) {
                    AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - CONNETED EVENT", true)
                    currentState.consumeEvent(VivoxEvent.ConnectedSuccess())
                } else {
                    AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - INITIALIZE EVENT", true)
                    currentState.consumeEvent(VivoxEvent.Initialize())
                }

            }
            is InitializedState -> {
                // The native call depends on the state InitializedState was reached from. From
                // Idle the SDK is initialized with this client as listener, from Connected the
                // connection is torn down, and any other previous state does nothing.
                when (previousState) {
                    is IdleState -> {
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: InitializedState Previous State: Idle.", true)
                        AppLogger.debug(context, "(VIVOX API) CALL INIT SDK", true)
                        VivoxModule.initSDK(apiKey, issuer, domain, connector, sessionGroupHandle, this)
                    }
                    is ConnectedState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: InitializedState Previous State: Connected.",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX API) CALL DISCONNECT", true)
                        VivoxModule.disconnect()
                    }
                }
            }
            is ConnectingState -> {
                AppLogger.info(context, "(VIVOX STATE MACHINE) Current State: Connecting")
                AppLogger.debug(context, "(VIVOX API) CALL CONNECT", true)
                VivoxModule.connect()
            }
            is ConnectedState -> {
                // Arriving from Connecting or Desync moves straight on to Login, and arriving from
                // LoggingIn sends a further Leave. Arriving from LoggedIn calls logout, and
                // didLogout's success then sends the next Leave.
                when (previousState) {
                    is ConnectingState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: Connected Previous State: Connecting.",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LOGIN EVENT", true)
                        currentState = currentState.consumeEvent(VivoxEvent.Login())
                    }
                    is LoggingInState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: Connected Previous State: LoggingIn.",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
                        currentState = currentState.consumeEvent(VivoxEvent.Leave())
                    }
                    is LoggedInState -> {
                        // With no username there is no account name to log out, so the logout call
                        // is skipped.
                        if (accountName.isNotBlank()) {
                            AppLogger.debug(
                                context,
                                "(VIVOX STATE MACHINE) Current State: Connected Previous State: LoggedIn.",
                                true
                            )
                            AppLogger.debug(context, "(VIVOX API) CALL LOGOUT", true)
                            VivoxModule.logout(accountName)
                        }
                    }
                    is DesyncState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: Connected Previous State: Desync.",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LOGIN EVENT", true)
                        currentState = currentState.consumeEvent(VivoxEvent.Login())
                    }
                }
            }
            is LoggingInState -> {
                AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: LoggingInState.", true)
                AppLogger.debug(context, "(VIVOX API) CALL LOGIN", true)
                // processLogin either fetches a login token and calls VivoxModule.login, whose
                // didLogin callback continues the flow, or sends Leave at once when the username
                // is missing.
                processLogin()
            }
            is LoggedInState -> {
                // From LoggingIn or Desync the flow continues with Join. From Joining the account
                // is logged out, and from Joined the channel is left, after which didLeft sends
                // the next Leave.
                when (previousState) {
                    is LoggingInState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: LoggingIn.",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - JOIN EVENT", true)
                        currentState = currentState.consumeEvent(VivoxEvent.Join())
                    }
                    is JoiningState -> {
                        if (accountName.isNotBlank()) {
                            AppLogger.debug(
                                context,
                                "(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Joining.",
                                true
                            )
                            AppLogger.debug(context, "(VIVOX API) CALL LOGOUT", true)
                            VivoxModule.logout(accountName)
                        }
                    }
                    is JoinedState -> {
                        AppLogger.debug(
                            context,
                            "(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Joined. Leave Event...",
                            true
                        )
                        AppLogger.debug(context, "(VIVOX API) CALL LEAVE", true)
                        VivoxModule.leave(channelName)
                    }
                    is DesyncState -> {
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: LoggedIn Previous State: Desync.", true)
                        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - JOIN EVENT", true)
                        currentState = currentState.consumeEvent(VivoxEvent.Join())
                    }
                }
            }
            is JoiningState -> {
                AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: Joining", true)
                AppLogger.debug(context, "(VIVOX API) CALL JOIN", true)
                // processJoin checks the URIs and then requests a join token; the result comes
                // back through didJoin.
                processJoin()
            }
            is JoinedState -> AppLogger.debug(context, "(VIVOX STATE MACHINE) Current State: Joined", true)
        }
    }

    /**
     * Status 5006 is handled the same as 0 apart from an extra log line. connected is set before
     * the ConnectedSuccess event, so renderState already sees the flag if that event leads to
     * DesyncState.
     */
    override fun didConnect(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 || statusCode == 5006 -> {
                if (statusCode == 5006) {
                    AppLogger.debug(context, "(VIVOX API) CALLBACK ALREADY CONNECTED", true)
                }
                connected = true
                AppLogger.debug(context, "Connected successfully", true)
                currentState = currentState.consumeEvent(VivoxEvent.ConnectedSuccess())
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - CONNECTED EVENT", true)
            }
            else -> {
                AppLogger.debug(context, "Connecting failed with $statusCode: $statusDescription", true)
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
                currentState = currentState.consumeEvent(VivoxEvent.Leave())
            }
        }
    }

    /**
     * Only a successful disconnect clears connected. Neither branch changes the state, because
     * disconnect is called only after the state has already moved back to InitializedState.
     */
    override fun didDisconnect(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 -> {
                // Success callback
                connected = false
                AppLogger.debug(context, "Disconnect successfully", true)
                AppLogger.debug(context, "(VIVOX API) CALLBACK DID DISCONNECT", true)
            }
            else -> {
                AppLogger.debug(context, "Disconnect failed $statusCode: $statusDescription", true)
                AppLogger.debug(context, "(VIVOX API) CALLBACK DID DISCONNECT FAILED", true)
                // No state transition; the current state stays as it was.
            }
        }
    }

    /**
     * Only logs. The state moved to InitializedState before initSDK was called, and a failed
     * initialization leaves it there; status 1085 is logged apart from other failures.
     */
    override fun didInitialize(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 -> {
                // Success callback
                AppLogger.debug(context, "Initialized successfully", true)
                AppLogger.debug(context, "(VIVOX API) CALLBACK INITIALIZED", true)
            }
            statusCode == 1085 -> {
                AppLogger.debug(context, "(VIVOX API) CALLBACK ALREADY INITIALIZED", true)
            }
            else -> {
                AppLogger.debug(context, "(VIVOX API) CALLBACK INITIALIZE FAILED", true)
                AppLogger.debug(context, "Initialized failed with $statusCode: $statusDescription", true)
            }
        }
    }

    /**
     * The flag and JoinedSuccess come first, then the delegate is told. If the microphone grant is
     * missing by now, the join is undone at once with Leave; a failed join sends Leave before
     * reporting joinFailed.
     */
    override fun didJoin(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 || statusCode == 5006 -> {
                joined = true
                if (statusCode == 5006) {
                    AppLogger.debug(context, "Already joined", true)
                    AppLogger.debug(context, "(VIVOX API) CALLBACK ALREADY JOINED", true)
                }
                currentState = currentState.consumeEvent(VivoxEvent.JoinedSuccess())
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - JOINED EVENT", true)
                delegate.onParticipantJoined()
                if(!checkMicPermission()) {
                    currentState = currentState.consumeEvent(VivoxEvent.Leave())
                }
            }
            else -> {
                AppLogger.debug(context, "Joining failed $statusCode: $statusDescription", true)
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
                currentState = currentState.consumeEvent(VivoxEvent.Leave())
                delegate.error(VivoxError.joinFailed)
            }
        }
    }

    /**
     * Cleanup runs whatever the status: joined is cleared, the delegate is told, polling stops,
     * and Leave continues the walk back. A failed leave therefore still ends the session locally.
     */
    override fun didLeft(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 -> {
                AppLogger.debug(context, "Left successfully", true)
            }
            else -> {
                AppLogger.debug(context, "Leaving failed $statusCode: $statusDescription", true)
                AppLogger.debug(context, "(VIVOX API) CALLBACK DID LEFT FAILED", true)
            }
        }
        joined = false
        delegate.onParticipantLeft()
        VivoxModule.stopPolling()
        currentState = currentState.consumeEvent(VivoxEvent.Leave())
        AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
    }

    /**
     * As in didConnect, 5006 counts as success, and loggedIn is set before LoggedInSuccess so a
     * desync resolution during that event already sees it. A failure sends Leave without a
     * delegate error.
     */
    override fun didLogin(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 || statusCode == 5006 -> {
                if (statusCode == 5006) {
                    AppLogger.debug(context, "(VIVOX API) CALLBACK ALREADY LOGGED IN", true)
                }
                loggedIn = true
                AppLogger.debug(context, "Logged in successfully", true)
                currentState = currentState.consumeEvent(VivoxEvent.LoggedInSuccess())
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LOGGED IN EVENT", true)
            }
            else -> {
                AppLogger.debug(context, "Logged in failed", true)
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
                currentState = currentState.consumeEvent(VivoxEvent.Leave())
            }
        }
    }

    /**
     * Only a successful logout clears loggedIn and sends the next Leave; on failure the state
     * stays where the logout was issued.
     */
    override fun didLogout(statusCode: Int, statusDescription: String) {
        when {
            statusCode == 0 -> {
                loggedIn = false
                AppLogger.debug(context, "Logged out successfully", true)
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - LEAVE EVENT", true)
                currentState = currentState.consumeEvent(VivoxEvent.Leave())
            }
            else -> {
                AppLogger.debug(context, "Logout failed $statusCode: $statusDescription", true)
                AppLogger.debug(context, "(VIVOX API) CALLBACK DID LOGOUT", true)
            }
        }
    }

    /**
     * Built from the current profile on every read, so it follows username changes. Example:
     * issuer iss and username bob give .iss.bob.; a null username gives an empty string, which the
     * isBlank guards reject.
     */
    val accountName: String get() {
        val name = CurrentUser.shared.data.profile.username
        return if(name != null) ".$issuer.${name}." else ""
    }

    /**
     * Recomputed from channelName on every read, so it reflects the last join request. Example:
     * issuer iss, channel room1 and domain dom give sip:confctl-g-iss.room1@dom.
     */
    val channelUri: String get() { return "sip:confctl-g-$issuer.$channelName@$domain" }

    /**
     * Has the same shape as getParticipantId applied to the local username. Example: issuer iss,
     * username bob and domain dom give sip:.iss.bob.@dom; a null username gives an empty string.
     */
    val fromUri: String get() {
        val name = CurrentUser.shared.data.profile.username
        return if(name != null) "sip:.$issuer.${name}.@$domain" else ""
    }

    /**
     * Wraps a raw user id the same way fromUri wraps the local username, for the module's kick and
     * mute calls.
     */
    fun getParticipantId(id: String): String { return "sip:.$issuer.$id.@$domain" }

    /**
     * Any non-idle state gets one Leave, and the remaining teardown steps come from the callbacks
     * and the renderState branches.
     */
    fun handlePause() {
        if(currentState !is IdleState) {
            currentState = currentState.consumeEvent(VivoxEvent.Leave())
        }
    }

    override fun onLogout(statusCode: Int, statusDescription: String) {
    }

    /**
     * Entry point for a join request. It stores the channel and mode, then either asks for
     * microphone access or, if access is already granted, starts the flow with Connect. Invalid
     * JSON makes the JSONObject constructor throw a JSONException out of this method.
     */
    fun join(args: String) {
        AppLogger.debug(context, "(VIVOX WEB CLIENT MESSAGE) join", true)
        val data = JSONObject(args)
        // "muted" must be present as well, because getString throws a JSONException when the key
        // is absent. toBoolean is true only for "true", ignoring case, so any other text means
        // unmuted.
        if (data.has("channel") && data.has("muted")) {
            channelName = data.getString("channel")
            muted = data.getString("muted").toBoolean()

            if(!checkMicPermission()) {
                // A muted join first shows an alert explaining the need for the microphone and
                // requests access only when its button is tapped; an unmuted join asks directly.
                if(muted) {
                    AlertHelper.showAlert(
                        context.getString(R.string.alert_title_PermissionFailed),
                        context.getString(R.string.alert_message_PermissionVoiceChat),
                        context.getString(R.string.alert_button_Ok),
                        {
                            askMicPermission()
                        },
                        null,
                        null,
                        context, activity.isFinishing)
                } else {
                    askMicPermission()
                }
            } else {
                AppLogger.debug(context, "(VIVOX STATE MACHINE) TRANSITION - CONNECT EVENT", true)
                currentState = currentState.consumeEvent(VivoxEvent.Connect())
            }
        } else {
            delegate.error(VivoxError.incorrectJoinArguments)
        }
    }

    /**
     * Invalid JSON throws from the JSONObject constructor, and a missing id is reported as
     * incorrectKickArguments.
     */
    fun kick(args: String) {
        AppLogger.debug(context, "Kick message received with args $args", true)
        val data = JSONObject(args)
        if (data.has("id")) {
            val id = data.getString("id")
            handleKick(id)
        } else {
            delegate.error(VivoxError.incorrectKickArguments)
        }
    }

    /**
     * Sends one Leave from whatever state is current, including Idle, unlike handlePause.
     */
    fun leave() {
        AppLogger.debug(context, "(VIVOX WEB CLIENT MESSAGE) leave", true)
        currentState = currentState.consumeEvent(VivoxEvent.Leave())
    }

    /**
     * getBoolean accepts JSON booleans or the strings true and false and throws for anything else.
     * A malformed muted or moderator value therefore raises a JSONException instead of reaching
     * the delegate error.
     */
    fun mute(args: String) {
        AppLogger.debug(context, "Mute message received with args $args", true)
        val data = JSONObject(args)
        if (data.has("id") && data.has("muted") && data.has("moderator")) {
            val muted = data.getBoolean("muted")
            val id = data.getString("id")
            val moderator = data.getBoolean("moderator")
            handleMute(id, muted, moderator)
        } else {
            delegate.error(VivoxError.incorrectMuteArguments)
        }
    }

    override fun onLog(log: String) {
        AppLogger.info(context, log)
    }

    /**
     * A non-zero status is reported as toggleMicFailed; only success passes the new enabled value
     * to the delegate.
     */
    override fun onMicToggled(statusCode: Int, statusDescription: String, enabled: Boolean) {
        if (statusCode == 0) {
            delegate.onMicToggled(enabled)
        } else {
            AppLogger.debug(context, "onMicToggled failed with error $statusCode", true)
            delegate.error(VivoxError.toggleMicFailed)
        }
    }

    /**
     * The current microphone grant is passed along with every added participant.
     */
    override fun onParticipantAdded(userId: String) {
        delegate.onParticipantAdded(userId, checkMicPermission())
    }

    override fun onParticipantMuted(userId: String, muted: Boolean, reason: String) {
        delegate.onParticipantMuted(userId, muted, reason)
    }

    override fun onParticipantRemoved(userId: String, reason: String) {
        delegate.onParticipantRemoved(userId, reason)
    }

    /**
     * The delegate is notified first. If the speaker matches the local username while this client
     * joined muted, it mutes itself as moderator with a fresh MUTE token, and if that token
     * request fails it turns its own microphone off instead. userId is compared with the raw
     * username, not a SIP URI.
     */
    override fun onParticipantSpeaking(userId: String) {
        delegate.onParticipantSpeaking(userId)
        val username = CurrentUser.shared.data.profile.username
        if(username == userId && this.muted) {
            AppLogger.debug(context, "Speaking event received but participant should be muted. Moderator muting... ", true)
            getToken(false, VivoxTokenActions.MUTE.value, channelName, userId, object : TokenCallback {
                override fun complete(token: String?) {
                    token?.let { VivoxModule.mute(accountName, getParticipantId(userId), muted, fromUri, channelName, channelUri, token, true) }
                }

                override fun failed(errorBody: String, code: Int) {
                    AppLogger.debug(context, "Moderator mute failed. Toggling off the microphone..." + userId, true)
                    VivoxModule.toggleMic(accountName,false)
                }
            })
        }
    }

    override fun onSessionGroupAdded(statusCode: Int, statusDescription: String) {
        if (statusCode != 0) {
            AppLogger.debug(context, "(VIVOX API) CALLBACK DID SESSION GROUP FAILED", true)
        }
    }

    override fun onSoundToggled(statusCode: Int, statusDescription: String, enabled: Boolean) {
        if (statusCode == 0) {
            delegate.onSoundToggled(enabled)
        } else {
            AppLogger.debug(context, "onSoundToggled failed with error $statusCode", true)
            delegate.error(VivoxError.toggleSoundFailed)
        }
    }

    /**
     * The callback carries no user id, so a failure is reported with mutedUser, the id of the last
     * mute request.
     */
    override fun onUserMuteForMe(statusCode: Int, statusDescription: String) {
        if (statusCode != 0) {
            delegate.error(VivoxError.muteFailed, mutedUser)
        }
    }

    /**
     * Passes the request straight to the module with no state check; the result comes back through
     * onMicToggled.
     */
    fun toggleMic(args: String) {
        AppLogger.debug(context, "toggleMic message received with args $args", true)
        val data = JSONObject(args)
        if (data.has("enabled")) {
            val enabled = data.getBoolean("enabled")
            VivoxModule.toggleMic(accountName, enabled)
        } else {
            delegate.error(VivoxError.incorrectToggleMicArguments)
        }
    }

    /**
     * Works like toggleMic but for audio output; the result comes back through onSoundToggled.
     */
    fun toggleSound(args: String) {
        AppLogger.debug(context, "toggleSound message received with args $args", true)
        val data = JSONObject(args)
        if (data.has("enabled") ) {
            val enabled = data.getBoolean("enabled")
            VivoxModule.toggleSound(accountName, enabled)
        } else {
            delegate.error(VivoxError.incorrectToggleSoundArguments)
        }
    }
}
