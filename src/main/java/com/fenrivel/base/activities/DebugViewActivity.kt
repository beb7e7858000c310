/*
 * Shows a debug screen whose toolbar serves as the action bar. The toolbar's up arrow is tinted
 * white, and tapping it returns to the previous screen.
 */
package com.fenrivel.base.activities

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import co.tamatem.vipbaloot.R

class DebugViewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.debug_activity_layout)

        // set the top action bar
        setSupportActionBar(findViewById<Toolbar>(R.id.debugview_appbar))
        // Together these flags make the toolbar show the up arrow that the home item handler below
        // responds to.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // The !! throws if the layout has no such toolbar, and navigationIcon may still be null,
        // hence the safe call next.
        val upArrow = findViewById<Toolbar>(R.id.debugview_appbar)!!.navigationIcon
        // SRC_ATOP keeps the icon's shape but paints it in the white colour resource.
        upArrow?.setColorFilter(resources.getColor(R.color.white), PorterDuff.Mode.SRC_ATOP)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // A tap on the up arrow arrives as android.R.id.home. It acts like Back and returns
            // true to mark the item handled.
            android.R.id.home ->  {
                this.onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
