/*
 * Looks up every control of the debug configuration layout once, at construction. The constructor
 * is private, so inflate is the only way to build one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import co.tamatem.vipbaloot.R

/** The view binding of the layout `configuration` (what Gradle generates from it). */
class ConfigurationBinding private constructor(val root: View) {
    /**
     * The !! makes construction throw NullPointerException at once when the layout lacks an id,
     * rather than at first use.
     */
    val urlInput: EditText = root.findViewById(R.id.urlInput)!!
    val apiInput: EditText = root.findViewById(R.id.apiInput)!!
    val socketInput: EditText = root.findViewById(R.id.socketInput)!!
    val idfaInput: EditText = root.findViewById(R.id.idfaInput)!!
    val urlButton: Button = root.findViewById(R.id.urlButton)!!
    val apiButton: Button = root.findViewById(R.id.apiButton)!!
    val socketButton: Button = root.findViewById(R.id.socketButton)!!
    val idfaButton: Button = root.findViewById(R.id.idfaButton)!!
    val crashButton: Button = root.findViewById(R.id.crashButton)!!
    val webDebugButton: Button = root.findViewById(R.id.webDebugButton)!!
    val applyButton: Button = root.findViewById(R.id.applyButton)!!
    val restartButton: Button = root.findViewById(R.id.restartButton)!!

    companion object {
        /**
         * With attachToParent true, inflate returns the parent instead of the inflated layout, so
         * root becomes the parent and the lookups search the parent's whole tree.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            ConfigurationBinding(inflater.inflate(R.layout.configuration, parent, attachToParent))
    }
}
