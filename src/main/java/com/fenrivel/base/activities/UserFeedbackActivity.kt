/*
 * Shows a feedback form bound to UserFeedbackViewModel and returns to InitialActivity on submit or
 * close, which runs the startup sequence again. Focus listeners on both inputs and the window
 * focus callback reapply the immersive flags so the screen stays fullscreen after keyboard use.
 */
package com.fenrivel.base.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import co.tamatem.vipbaloot.R
import com.fenrivel.base.viewmodel.UserFeedbackViewModel
import com.safedk.android.utils.Logger
import databinding.DataBindingUtil
import databinding.UserfeedbackLayoutBinding

class UserFeedbackActivity : AppCompatActivity() {

    lateinit var binding: UserfeedbackLayoutBinding

    /**
     * The layout flags keep content laid out behind the system bars, and IMMERSIVE_STICKY lets
     * bars shown by a swipe hide again on their own.
     */
    private var systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION /* hide nav bar*/or View.SYSTEM_UI_FLAG_FULLSCREEN /* hide status bar*/or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

    private lateinit var viewModel: UserFeedbackViewModel

    /**
     * Finishing drops this form from the back stack once InitialActivity starts.
     */
    private fun launchInitialActivity() {
        val next = Intent(this, InitialActivity::class.java)
        startActivitySafely(this, next)
        finish()
    }

    /**
     * Hiding the keyboard can bring the bars back, so the full flag set is reapplied right after.
     */
    private fun hideKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
        window.decorView.systemUiVisibility = systemUiFlags
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Init view model
        viewModel = ViewModelProvider(this).get(UserFeedbackViewModel::class.java)

        // Init data binding
        binding = DataBindingUtil.setContentView(this, R.layout.userfeedback_layout)
        // Setting the lifecycle owner lets lifecycle-aware values bound in the layout update the
        // views.
        binding.lifecycleOwner = this
        binding.viewModel = viewModel

        // Submit sends through the view model, then leaves the same way close does.
        binding.submitButton.setOnClickListener {
            viewModel.sendFeedback()
            launchInitialActivity()
        }
        binding.closeButton.setOnClickListener {
            launchInitialActivity()
        }
        // Dismiss the keyboard and restore fullscreen when an input loses focus
        binding.emailInput.setOnFocusChangeListener { v, hasFocus -> if (!hasFocus) hideKeyboard(v) }
        binding.messageInput.setOnFocusChangeListener { v, hasFocus -> if (!hasFocus) hideKeyboard(v) }

        // Starts with a reduced flag set; the full sticky set is applied once the window gains
        // focus.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
    }

    /**
     * Focus comes back after dialogs, the keyboard or switching apps, and reapplying the flags
     * then restores immersive mode.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            window.decorView.systemUiVisibility = systemUiFlags
        }
    }

    companion object {
        // Starts an activity after logging the call through SafeDK; a null intent is ignored
        @JvmStatic
        fun startActivitySafely(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }
}
