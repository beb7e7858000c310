/*
 * Shows one editable value, and its label, taken from the navigation arguments, also titles the
 * action bar. Save writes the text into the previous back stack entry's SavedStateHandle, keyed by
 * that label, and then pops back.
 */
package com.fenrivel.base.fragments

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import co.tamatem.vipbaloot.R

/**
 * The edit-value screen of actionEditValue: Save hands the edited value back to the previous
 * screen under its label and returns there.
 */
class EditValueFragment : Fragment(R.layout.edit_value) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! crashes on a missing label, but actionEditValue always puts a non-null one.
        val label = requireArguments().getString("label")!!
        (activity as AppCompatActivity).supportActionBar?.title = label
        val input = view.findViewById<EditText>(R.id.valueInput)!!
        input.setText(requireArguments().getString("value"))
        view.findViewById<Button>(R.id.saveButton)!!.setOnClickListener {
            // Without a previous entry the result is dropped, yet the pop below still runs.
            findNavController().previousBackStackEntry?.savedStateHandle?.set(label, input.text.toString())
            findNavController().popBackStack()
        }
    }
}
