/*
 * Shows FavsFragment as the whole content and adds one options item that opens SettingsActivity.
 */
package com.bratedex.poison

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.bratedex.poison.ui.favs.FavsFragment

class MainActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores it, and replacing it again would discard the restored one.
		if (savedInstanceState == null)
			supportFragmentManager
				.beginTransaction()
				.replace(android.R.id.content, FavsFragment())
				.commit()
		// Runs on every creation. MainActivityTest shows that a kill-switch message makes this
		// finish the activity and open MovedActivity.
		UserOptions.killSwitch(this)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menu.add(Menu.NONE, R.id.settings, Menu.NONE, "Configuración")
		return true
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Any other item goes to the default handling.
		if (item.itemId != R.id.settings)
			return super.onOptionsItemSelected(item)
		startActivity(Intent(this, SettingsActivity::class.java))
		return true
	}
}
