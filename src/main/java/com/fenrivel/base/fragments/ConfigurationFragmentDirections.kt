/*
 * Builds the navigation action that opens the value editor. It packs label and value into the
 * argument Bundle under the keys EditValueFragment reads, and findNavController resolves the
 * controller of the hosting NavHostFragment.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.fragment.NavHostFragment
import co.tamatem.vipbaloot.R

/** The configuration graph's edit action (what Safe-Args generates): the label and the value to edit. */
object ConfigurationFragmentDirections {
    fun actionEditValue(label: String, value: String?): NavDirections = object : NavDirections {
        override fun getActionId() = R.id.action_edit_value
        // value may be null, and the editor then shows an empty field because EditText.setText
        // treats null as empty text.
        override fun getArguments() = Bundle().apply { putString("label", label); putString("value", value) }
    }
}

/** The controller of the navigation graph that hosts this fragment. */
fun Fragment.findNavController(): NavController = NavHostFragment.findNavController(this)
