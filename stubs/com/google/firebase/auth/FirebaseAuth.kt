/*
 * Stand-in for Firebase Authentication, a sign-in service that is not rebuilt here: an anonymous
 * sign-in always succeeds, and its user is kept in the app's preferences, as the SDK keeps it.
 */
package com.google.firebase.auth

import android.content.Context
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseUser(val uid: String)

class FirebaseAuth private constructor() {
    // The running app's preferences; the SDK takes the app from its own start-up provider
    private val prefs: SharedPreferences
        get() = (Class.forName("android.app.ActivityThread").getMethod("currentApplication")
            .invoke(null) as Context).getSharedPreferences("firebase_auth", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() = prefs.getString("uid", null)?.let { FirebaseUser(it) }

    fun signInAnonymously(): Task<FirebaseUser> {
        val user = FirebaseUser(UUID.randomUUID().toString())
        prefs.edit().putString("uid", user.uid).apply()
        return Tasks.forResult(user)
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
