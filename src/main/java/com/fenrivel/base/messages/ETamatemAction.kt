/*
 * Maps the login action string in message JSON to an enum value.
 */
package com.fenrivel.base.messages

import com.google.gson.annotations.SerializedName

enum class ETamatemAction {
    @SerializedName("login")
    Login
}
