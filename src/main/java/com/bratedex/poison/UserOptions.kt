/*
 * Holds app-wide options backed by Firebase Remote Config and shared preferences. On first access
 * it applies a 60-second minimum fetch interval, then sets in-code defaults, then fetches and
 * activates, each step chained after the previous one. The user type is kept both in preferences
 * and in isFullUser, and full mode requires that flag together with a remote boolean.
 */
package com.bratedex.poison

import android.app.Activity
import android.content.Intent
import androidx.preference.PreferenceManager
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings

object UserOptions {
	/**
	 * These defaults apply until fetched values are activated. The first key comes from a string
	 * resource and defaults to false, so isFullRemote returns false until remote config supplies
	 * true.
	 */
	private val defaultsMap = mapOf(
		applicationContext.getString(R.string.remote_maintainment) to false,
		"peliculas_accion" to "142602",
		"peliculas_infantiles" to "142797",
		"peliculas_anime" to "7039364",
		"peliculas_terror" to "142816",
		"peliculas_comedia" to "142959",
		"peliculas_drama" to "143027",
		"peliculas_doramas" to "143384",
		"peliculas_documentales" to "143026",
		"peliculas_cristianas" to "143030",
		"series_series" to "143028",
		"series_anime" to "145838",
		"series_animadas" to "142696",
		"series_clasicas" to "142697",
		"series_doramas" to "143600",
		"series_documentales" to "7050691",
		"series_novelas" to "142698",
		"maintain_mode" to "Hola, nos encontramos en mantenimiento, volveremos en el menor tiempo posible"
	)

	/**
	 * continueWithTask runs the next step once the previous task completes, whether it succeeded
	 * or failed.
	 */
	val remoteConfig: FirebaseRemoteConfig = Firebase.remoteConfig.apply {
		setConfigSettingsAsync(
			remoteConfigSettings {
				minimumFetchIntervalInSeconds = 60
			})
			.continueWithTask {
				this.setDefaultsAsync(defaultsMap).continueWithTask {
					this.fetchAndActivate()
				}
			}
	}


	/**
	 * Read once when the object initializes. A stored 0 gives true, while 1 or the missing-value
	 * default -1 gives false. setType keeps it in sync afterwards.
	 */
	var isFullUser = PreferenceManager
		.getDefaultSharedPreferences(applicationContext)
		.getInt("userType", -1) == 0

	fun isFullRemote(): Boolean {
		return remoteConfig.getBoolean(applicationContext.getString(R.string.remote_maintainment))
	}

	fun isFullMode(): Boolean {
		return isFullUser && isFullRemote()
	}

	fun setType(type: Int) {
		isFullUser = type == 0

		PreferenceManager.getDefaultSharedPreferences(applicationContext)
			.edit()
			.putInt("userType", type)
			.apply()
	}

	fun getKillResponse(): String {
		return remoteConfig.getString(applicationContext.getString(R.string.remote_kill_switch))
	}

	fun killSwitch(activity: Activity) {
		// Any non-empty kill-switch value closes the given activity and opens MovedActivity. An
		// empty value leaves the activity running.
		if (getKillResponse().isNotEmpty()) {
			activity.finish()
			activity.startActivity(Intent(activity, MovedActivity::class.java))
		}
	}
}
