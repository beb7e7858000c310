/*
 * Updates the email flag on each change and publishes the AND of it and the shared comment flag,
 * mirroring the comment check.
 */
package com.fenrivel.base.viewmodel

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class EmailValidation(
    private val emailAddressValid: Ref.BooleanRef,
    private val model: UserFeedbackViewModel,
    private val liveData: MediatorLiveData<Boolean>,
    private val commentValid: Ref.BooleanRef
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(email: String) {
        onEmailChanged(email)
    }

    fun onEmailChanged(email: String) {
        // An empty email counts as valid; only non-empty text goes through the model's check.
        emailAddressValid.element = if (email.length == 0) true
        else UserFeedbackViewModel.isEmailValid(
            model,
            email
        )
        liveData.setValue(emailAddressValid.element and commentValid.element)
    }
}
