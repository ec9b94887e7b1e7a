/*
 * Stand-in for Firebase Remote Config (not served here). With no server, a fetch activates nothing
 * new: each value is the one set as a default, and a key never set reads false or "".
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfigSettings {
    var minimumFetchIntervalInSeconds = 43200L
}

object FirebaseRemoteConfig {
    private var defaults = mapOf<String, Any>()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        this.defaults = defaults.toMap()
        return Tasks.forResult(null)
    }

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun ensureInitialized(): Task<Void?> = Tasks.forResult(null)

    fun getBoolean(key: String): Boolean = defaults[key]?.toString().toBoolean()

    fun getString(key: String): String = defaults[key]?.toString() ?: ""
}
