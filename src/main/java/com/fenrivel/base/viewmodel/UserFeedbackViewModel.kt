package com.fenrivel.base.viewmodel

import android.util.Patterns
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

@Suppress("unused")
class UserFeedbackViewModel : ViewModel() {
    val comment = MutableLiveData<String>()
    val email = MutableLiveData<String>()

    val valid = MediatorLiveData<Boolean>().apply {
        var emailAddressValid = true
        // Comment starts invalid, so valid stays false until a non-empty comment arrives; email
        // starts valid because an empty email is allowed.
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

    private fun matchesEmail(string: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(string).matches()


}
