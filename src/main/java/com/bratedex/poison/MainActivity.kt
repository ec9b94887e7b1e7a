package com.bratedex.poison

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AppCompatActivity
import com.bratedex.poison.ui.favs.FavsFragment

class MainActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		if (savedInstanceState == null)
			supportFragmentManager
				.beginTransaction()
				.replace(android.R.id.content, FavsFragment())
				.commit()
		UserOptions.killSwitch(this)
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		menu.add("Configuración").setOnMenuItemClickListener {
			startActivity(Intent(this, SettingsActivity::class.java))
			true
		}
		return true
	}
}
