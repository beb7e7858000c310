/*
 * Looks up the feedback form's views at construction and wires them to a view model when one is
 * assigned. DataBindingUtil.setContentView builds a binding from an activity's content.
 */
package databinding

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import co.tamatem.vipbaloot.R
import com.fenrivel.base.viewmodel.UserFeedbackViewModel

/**
 * The data binding of the layout `userfeedback_layout` (what Gradle generates from it): the e-mail
 * (emailInput) and the comment (messageInput) go to the view model's email and comment, and submit
 * is enabled while the view model's valid holds.
 */
class UserfeedbackLayoutBinding(val root: View) {
    val emailInput: EditText = root.findViewById(R.id.emailInput)!!
    val messageInput: EditText = root.findViewById(R.id.messageInput)!!
    val submitButton: Button = root.findViewById(R.id.submitButton)!!
    val closeButton: Button = root.findViewById(R.id.closeButton)!!
    /**
     * Must be set before viewModel, because the setter observes valid with this owner and null
     * there throws NullPointerException.
     */
    var lifecycleOwner: LifecycleOwner? = null

    var viewModel: UserFeedbackViewModel? = null
        set(model) {
            // Assigning null throws NullPointerException through the !!.
            field = model!!
            emailInput.doAfterTextChanged { model.email.value = it.toString() }
            messageInput.doAfterTextChanged { model.comment.value = it.toString() }
            // The button is set from the current value first because observe delivers values only
            // once the owner is at least started.
            submitButton.isEnabled = model.valid.value == true
            model.valid.observe(lifecycleOwner!!) { submitButton.isEnabled = it == true }
        }
}

/** Data binding's setContentView for the one bound layout. */
object DataBindingUtil {
    fun setContentView(activity: Activity, layoutId: Int): UserfeedbackLayoutBinding {
        activity.setContentView(layoutId)
        // Wraps the content frame's first child, which is the inflated layout; a layout without
        // these ids throws during construction.
        return UserfeedbackLayoutBinding(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }
}
