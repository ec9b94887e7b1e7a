/*
 * Runs the launch and login flow. onCreate starts Firebase, the database helper and ads, then
 * waits two seconds and for remote config to be ready. If a Firebase user already exists it leaves
 * for MainActivity; otherwise it animates the login form into view. The form validates its fields
 * locally, then signs in anonymously and saves the user type before leaving. exitSplash waits up
 * to three seconds for the ad and shows it before MainActivity opens.
 */
package com.bratedex.poison

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.ktx.auth
import com.google.firebase.ktx.Firebase
import com.bratedex.poison.database.DB
import com.bratedex.poison.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

	/**
	 * The binding is inflated on first use, which happens when setContentView(binding.root) is
	 * called in onCreate.
	 */
	private val binding by lazy { ActivityLoginBinding.inflate(layoutInflater) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		UserOptions // se invoca de una vez para cargar firebase
		DB.create() // esto inicializa el helper para leer la base de datos
		MobileAds.initialize(applicationContext) // esto inicializa la API de ADS
		ADSUtils.prepare(this) // preparar el anuncio
		UserOptions.remoteConfig // inicia remote config

		setContentView(binding.root)

		binding.apply {
			// Without LinkMovementMethod, the anchor in the HTML below would render but would not
			// respond to taps.
			userGet.movementMethod = LinkMovementMethod.getInstance()
			userGet.text = HtmlCompat.fromHtml(
				"¿Nuevo usuario? <a href=\"${getString(R.string.config_register_form)}\">OBTENER CUENTA AQUÍ</a>",
				HtmlCompat.FROM_HTML_MODE_LEGACY
			)

			lifecycleScope.launch(Dispatchers.Main) {
				// The fixed pause keeps the splash visible before any routing. lifecycleScope
				// cancels it if the activity is destroyed first.
				delay(2000)

				val task = UserOptions.remoteConfig.ensureInitialized()
				// The complete listener runs on success or failure alike. Routing therefore
				// depends only on whether a Firebase user is already signed in.
				task.addOnCompleteListener {
					if (FirebaseAuth.getInstance().currentUser != null) {
						exitSplash()
					} else {
						openLoginScreen()
					}
				}

			}

		}
	}

	private fun openLoginScreen() {
		binding.motionBase.addTransitionListener(object : MotionLayout.TransitionListener {
			override fun onTransitionStarted(motionLayout: MotionLayout?, startId: Int, endId: Int) {}
			override fun onTransitionChange(
				motionLayout: MotionLayout?,
				startId: Int,
				endId: Int,
				progress: Float
			) {
			}

			// Focus moves to the user field only after the form has finished moving into place.
			override fun onTransitionCompleted(motionLayout: MotionLayout?, currentId: Int) {
				binding.user.requestFocus()
			}

			override fun onTransitionTrigger(
				motionLayout: MotionLayout?,
				triggerId: Int,
				positive: Boolean,
				progress: Float
			) {
			}

		})
		binding.motionBase.transitionToEnd()

		binding.user.addTextChangedListener(object : TextWatcher {
			// Any edit clears this field's error, so a stale message does not stay while the user
			// types.
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				binding.inputUser.error = null
			}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {}

		})

		binding.password.addTextChangedListener(object : TextWatcher {
			// Same as the user field: typing clears the password error.
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
				binding.inputPassword.error = null
			}
			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
			override fun afterTextChanged(s: Editable?) {}

		})

		binding.login.setOnClickListener {
			binding.inputUser.error = null
			binding.inputPassword.error = null

			// Checks run in order: empty user, empty password, unknown user, wrong password. Each
			// one shows a single error and stops at the first failure.
			if (binding.user.text?.toString().isNullOrBlank()) {
				binding.inputUser.error = "Se necesita un usuario"
				return@setOnClickListener
			}

			if (binding.password.text?.toString().isNullOrBlank()) {
				binding.inputPassword.error = "Se necesita una contraseña"
				return@setOnClickListener
			}

			var userType = -1

			if (binding.user.text?.toString()?.lowercase()
					?.matches("^user[02468]?@login.example$".toRegex()) == true
			) {
				userType = 0
			} else if (binding.user.text?.toString()?.lowercase() == "guest@login.example") {
				userType = 1
			}

			if (userType < 0) {
				binding.inputUser.error = "Usuario no encontrado"
				return@setOnClickListener
			}

			if ((binding.password.text?.toString() ?: "") == "123ABC") {
				// The button stays disabled while sign-in is pending, so repeated taps cannot
				// start parallel requests. It is re-enabled only on failure.
				binding.login.isEnabled = false
				Firebase.auth.signInAnonymously()
					.addOnCompleteListener {
						if (it.isSuccessful) {
							// The type is saved before leaving so that isFullMode reflects it when
							// exitSplash calls showInterstitial.
							UserOptions.setType(userType)
							exitSplash()
						} else {
							binding.login.isEnabled = true
							Toast.makeText(this, "Error al iniciar sesion", Toast.LENGTH_SHORT)
								.show()
						}
					}

			} else {
				binding.inputPassword.error = "Contraseña incorrecta"
			}
		}
	}

	private fun exitSplash() {
		lifecycleScope.launch(Dispatchers.Main) {
			// espera hasta 3 segundos a que el anuncio esté listo
			var time = 0L
			// Polls every 100 ms and gives up after 30 polls (3000 ms). After that it continues
			// whether or not the ad is ready.
			while (!ADSUtils.isADReady() && time < 3000) {
				delay(100)
				time += 100
			}

			// Stops without showing the ad or navigating if the scope was cancelled during the
			// wait.
			if (!isActive)
				return@launch

			// Passes true unless full mode holds. The callback finishes this screen and then opens
			// MainActivity.
			ADSUtils.showInterstitial(
				this@SplashActivity,
				!UserOptions.isFullMode()
			) {
				finish()
				startActivity(Intent(this@SplashActivity, MainActivity::class.java))
			}
		}
	}
}
