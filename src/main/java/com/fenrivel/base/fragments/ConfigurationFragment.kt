/*
 * Debug screen for viewing and editing the AppSettings values url, api, socket and idfa. Each edit
 * button navigates to an edit destination with a label and the current value. A value sent back
 * under that label in the back stack entry's savedStateHandle is put into the matching input.
 * Apply copies all four inputs into AppSettings, and restart relaunches the app and ends the
 * process. Other buttons force a crash or turn on WebView debugging.
 */
package com.fenrivel.base.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.fenrivel.utils.helpers.AppSettings
import databinding.ConfigurationBinding

class ConfigurationFragment : Fragment() {

    private lateinit var binding: ConfigurationBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = ConfigurationBinding.inflate(inflater, container, false)

        // The host must be an AppCompatActivity; the cast throws otherwise.
        val androidActivity = activity as AppCompatActivity
        androidActivity.supportActionBar?.apply {

            title = "Configurations"
        }

        // Initialized with this context before the inputs read their values from it.
        AppSettings.init(requireContext())

        binding.urlInput.setText(AppSettings.url)
        binding.apiInput.setText(AppSettings.api)
        binding.socketInput.setText(AppSettings.socket)
        binding.idfaInput.setText(AppSettings.idfa)


        // Observed with viewLifecycleOwner, so updates stop when this view is destroyed; the key
        // equals the label that openUrlConfig sends.
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("URL")
            ?.observe(viewLifecycleOwner) { result ->
                binding.urlInput.setText(result)
            }
        binding.urlButton.setOnClickListener {
            openUrlConfig("URL", it)
        }


        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("API")
            ?.observe(viewLifecycleOwner) { result ->
                binding.apiInput.setText(result)
            }
        binding.apiButton.setOnClickListener {
            openApiConfig("API", it)
        }


        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("Socket")
            ?.observe(viewLifecycleOwner) { result ->
                binding.socketInput.setText(result)
            }
        binding.socketButton.setOnClickListener {
            openSocketConfig("Socket", it)
        }


        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("IDFA")
            ?.observe(viewLifecycleOwner) { result ->
                binding.idfaInput.setText(result)
            }
        binding.idfaButton.setOnClickListener {
            openIdfaConfig("IDFA", it)
        }


        binding.crashButton.setOnClickListener {
            throwTestCrash(it)
        }

        binding.webDebugButton.setOnClickListener {
            enableWebDebugging(it)
        }

        // Inputs filled from edit results are not saved until Apply is pressed.
        binding.applyButton.setOnClickListener { applyConfigurations(binding, it) }
        binding.restartButton.setOnClickListener {
            restartApp(it)
        }

        return binding.root
    }

    private fun openUrlConfig(urlLabel: String, view: View) {
        // The first argument is the label, which is also the key observed in onCreateView; the
        // second is the value currently stored.
        val action = ConfigurationFragmentDirections.actionEditValue(urlLabel, AppSettings.url)
        findNavController().navigate(action)
    }

    private fun openApiConfig(apiLabel: String, view: View) {
        val action = ConfigurationFragmentDirections.actionEditValue(apiLabel, AppSettings.api)
        findNavController().navigate(action)
    }

    private fun openSocketConfig(socketLabel: String, view: View) {
        val action = ConfigurationFragmentDirections.actionEditValue(socketLabel, AppSettings.socket)
        findNavController().navigate(action)
    }

    private fun openIdfaConfig(idfaLabel: String, view: View) {
        val action = ConfigurationFragmentDirections.actionEditValue(idfaLabel, AppSettings.idfa)
        findNavController().navigate(action)
    }

    private fun applyConfigurations(configBinding: ConfigurationBinding, view: View) {

        // All four values are overwritten from the inputs at once, including unchanged ones.
        AppSettings.url = configBinding.urlInput.text.toString()
        AppSettings.api = configBinding.apiInput.text.toString()
        AppSettings.socket = configBinding.socketInput.text.toString()
        AppSettings.idfa = configBinding.idfaInput.text.toString()


        // The toast asks for a reload because nothing in this method restarts the app.
        Toast.makeText(requireContext(), "Successfully applied data. Please reload!", Toast.LENGTH_LONG).show()
    }


    private fun restartApp(view: View) {

        val packageManager = context!!.packageManager
        val intent = packageManager.getLaunchIntentForPackage(context!!.packageName)!!
        val componentName = intent.component
        // makeRestartActivityTask starts the launch activity as the root of a fresh, cleared task.
        val mainIntent = Intent.makeRestartActivityTask(componentName)
        context!!.startActivity(mainIntent)
        // Ending the process right after starting the activity makes the relaunch begin in a new
        // process.
        Runtime.getRuntime().exit(0)
    }

    private fun throwTestCrash(view: View) {
        throw RuntimeException("This is a test crash")
    }

    private fun enableWebDebugging(view: View) {
        // Applies to every WebView in this process and stays on until the process ends.
        WebView.setWebContentsDebuggingEnabled(true)
    }
}
