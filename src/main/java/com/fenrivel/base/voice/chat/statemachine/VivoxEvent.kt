/*
 * Closed set of eight events fed to consumeEvent, where requests such as Connect have separate
 * success types such as ConnectedSuccess.
 */
package com.fenrivel.base.voice.chat.statemachine

sealed class VivoxEvent {
    class Initialize : VivoxEvent()
    class Connect : VivoxEvent()
    class ConnectedSuccess : VivoxEvent()
    class Login : VivoxEvent()
    class LoggedInSuccess : VivoxEvent()
    class Join : VivoxEvent()
    class JoinedSuccess : VivoxEvent()
    class Leave : VivoxEvent()
}
