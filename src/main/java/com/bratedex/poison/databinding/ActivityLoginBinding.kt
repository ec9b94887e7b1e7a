/*
 * Gives typed access to the login layout's views. inflate builds the layout and hands its root to
 * bind. bind looks up each view by id under that root and passes them to the private constructor,
 * which is the only way to get an instance.
 */
package com.bratedex.poison.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.viewbinding.ViewBinding
import com.bratedex.poison.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/** The view binding of res/layout/activity_login.xml, as view binding would generate it. */
class ActivityLoginBinding private constructor(
	val motionBase: MotionLayout,
	val userGet: TextView,
	val user: TextInputEditText,
	val password: TextInputEditText,
	val inputUser: TextInputLayout,
	val inputPassword: TextInputLayout,
	val login: Button
) : ViewBinding {

	/**
	 * Narrows ViewBinding's View to MotionLayout, so callers can drive its transitions without a
	 * cast.
	 */
	override fun getRoot(): MotionLayout = motionBase

	companion object {
		/**
		 * Inflates with no parent, so the caller attaches the root itself, for example with
		 * setContentView.
		 */
		fun inflate(inflater: LayoutInflater): ActivityLoginBinding =
			bind(inflater.inflate(R.layout.activity_login, null, false))

		/**
		 * The root must be a MotionLayout, or the cast throws ClassCastException. Every other view
		 * is found by its id under that root.
		 */
		fun bind(root: View) = ActivityLoginBinding(
			root as MotionLayout,
			root.findViewById(R.id.user_get),
			root.findViewById(R.id.user),
			root.findViewById(R.id.password),
			root.findViewById(R.id.input_user),
			root.findViewById(R.id.input_password),
			root.findViewById(R.id.login)
		)
	}
}
