/*
 * Updates the comment flag on each change and publishes the AND of it and the shared email flag to
 * the LiveData.
 */
package com.fenrivel.base.viewmodel

import androidx.lifecycle.MediatorLiveData
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

internal class CommentValidation(
    private val commentValid: Ref.BooleanRef,
    private val liveData: MediatorLiveData<Boolean>,
    private val emailAddressValid: Ref.BooleanRef
) : Lambda<Unit>(1), (String) -> Unit {
    override fun invoke(comment: String) {
        onCommentChanged(comment)
    }

    fun onCommentChanged(comment: String) {
        // This reads as (comment == "") == false, so "" gives false while a single space gives
        // true.
        commentValid.element = comment == "" == false
        liveData.setValue(emailAddressValid.element and commentValid.element)
    }
}
