/*
 * Robolectric tests of SplashActivity's login form. launch opens the splash from the app's
 * launcher intent and runs its wait and animation frames. login types credentials and taps the
 * button. The first test signs in a full user and checks stored userType 0 and the move to
 * MainActivity. It then relaunches to see the form stay hidden. The second test walks through each
 * validation error, then signs in a guest as type 1.
 */
package com.bratedex.poison

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.preference.PreferenceManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

	// SplashActivity as the launcher starts it, after its 2 s wait; the screen draws the frames that
	// run its MotionLayout
	private fun launch(): Activity {
		val app = RuntimeEnvironment.getApplication()
		// Uses the package's own launch intent, so the splash gets the same intent the launcher
		// sends.
		val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		val activity = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
		// Three seconds of looper time cover the two-second wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
		// The bitmap only receives the draws and is never inspected, so 10×10 is enough.
		val frame = Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
		// Ten 100 ms steps, each followed by a draw, give the transition one second of frames.
		repeat(10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
			activity.window.decorView.draw(frame)
		}
		return activity
	}

	private fun Activity.login(user: String, password: String) {
		findViewById<TextInputEditText>(R.id.user).setText(user)
		findViewById<TextInputEditText>(R.id.password).setText(password)
		// performClick runs the button's listener synchronously, so errors can be read right
		// after.
		findViewById<View>(R.id.login).performClick()
	}

	/**
	 * Null when the field shows no error.
	 */
	private fun Activity.errorOf(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

	@Test
	fun fullUserSignsInAndOpensMainThenSkipsLoginWhenStartedAgain() {
		val splash = launch()
		assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.login).visibility)
		assertTrue(splash.findViewById<View>(R.id.user).hasFocus())

		// Upper-case letters in the user are accepted; the guest sign-in with GUEST also succeeds.
		splash.login("User2@login.example", "123ABC")
		// The button is disabled while sign-in is running.
		assertFalse(splash.findViewById<View>(R.id.login).isEnabled)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))

		assertTrue(UserOptions.isFullUser)
		// userType 0 in the default preferences marks a full user; -1 is only this read's
		// fallback.
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(splash).getInt("userType", -1))
		assertTrue(splash.isFinishing)
		assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)

		// A second launch finds the stored user, keeps the form invisible and moves to
		// MainActivity on its own.
		val again = launch()
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
		assertEquals(View.INVISIBLE, again.findViewById<View>(R.id.login).visibility)
		assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component?.className)
	}

	@Test
	fun loginRulesShowTheirErrors() {
		val splash = launch()
		// Each rule has its own message: empty user, empty password, unknown user, wrong password.
		splash.login("", "x")
		assertEquals("Se necesita un usuario", splash.errorOf(R.id.input_user))
		splash.login("user2@login.example", "")
		assertEquals("Se necesita una contraseña", splash.errorOf(R.id.input_password))
		splash.login("user1@login.example", "123ABC")
		assertEquals("Usuario no encontrado", splash.errorOf(R.id.input_user))
		// Editing the user field clears its error.
		splash.findViewById<TextInputEditText>(R.id.user).setText("user")
		assertNull(splash.errorOf(R.id.input_user))
		// Passwords are compared case-sensitively: 123abc fails where 123ABC passes.
		splash.login("guest@login.example", "123abc")
		assertEquals("Contraseña incorrecta", splash.errorOf(R.id.input_password))

		// The guest signs in as userType 1, which is not a full user.
		splash.login("GUEST@login.example", "123ABC")
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
		assertFalse(UserOptions.isFullUser)
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(splash).getInt("userType", -1))
		assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
	}
}
