/*
 * Keeps a feedback form's comment and e-mail as LiveData, merges them into one validity flag, and
 * sends both with the current user's token. The mediator keeps each source's last result in local
 * variables, so any change recomputes the flag from both.
 */
package com.fenrivel.base.viewmodel

import android.util.Patterns
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.fenrivel.base.models.users.CurrentUser
import com.fenrivel.base.requests.api.RetrofitClient
import logging.AppLogger
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@Suppress("unused")
class UserFeedbackViewModel : ViewModel() {
    val comment = MutableLiveData<String>()
    val email = MutableLiveData<String>()

    val valid = MediatorLiveData<Boolean>().apply {
        // The flag starts false, since the comment is invalid until a non-empty text arrives, even
        // though the e-mail starts valid.
        var emailAddressValid = true
        var commentValid = false

        addSource(email) { email ->
            // An empty email is accepted; otherwise it has to be a well-formed address
            emailAddressValid = if (email.isNotEmpty()) {
                matchesEmail(email)
            } else {
                true
            }
            value = emailAddressValid && commentValid
        }

        addSource(comment) { comment ->
            commentValid = comment != ""
            value = emailAddressValid && commentValid
        }
    }

    fun readComment() {
        val text = comment.value
    }

    /** Sends the comment and the e-mail to the game server (POST API_URL/feedback); the answer is logged. */
    fun sendFeedback() {
        RetrofitClient.getApiInterface().sendFeedback(CurrentUser.shared.token, comment.value, email.value)
            .enqueue(object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) =
                    AppLogger.log(this@UserFeedbackViewModel, "Feedback sent: ${response.code()}")

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) =
                    AppLogger.log(this@UserFeedbackViewModel, "Feedback not sent: ${t.message}")
            })
    }

    private fun matchesEmail(string: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(string).matches()

    companion object {
        // Lets callers reach the private matcher through an instance.
        fun isEmailValid(model: UserFeedbackViewModel, email: String) = model.matchesEmail(email)
    }

}
