/*
 * Shows the settings screen. The activity sets up a toolbar with an up arrow and hosts a
 * preference fragment built from an XML resource. Each time the card size list changes, the
 * fragment passes a fixed size to CardSize.
 */
package com.bratedex.poison

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

class SettingsActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.settings_activity)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
		supportFragmentManager
			.beginTransaction()
			.replace(R.id.settings, SettingsFragment())
			.commit()
		supportActionBar?.title = "Configuración"
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
	}

	override fun onSupportNavigateUp(): Boolean {
		// Up behaves like the back button before the default up handling runs.
		onBackPressed()
		return super.onSupportNavigateUp()
	}

	class SettingsFragment : PreferenceFragmentCompat() {
		override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
			setPreferencesFromResource(R.xml.root_preferences, rootKey)

			val list = preferenceScreen.findPreference<ListPreference>("card_size_type")
			list?.onPreferenceChangeListener =
				Preference.OnPreferenceChangeListener { _, newValue ->
					if (newValue == "0") {
						CardSize.setSize(requireContext(), 92)
					} else {
						CardSize.setSize(requireContext(), 115)
					}
					true
				}
		}
	}
}
