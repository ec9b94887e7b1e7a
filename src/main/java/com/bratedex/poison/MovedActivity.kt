/*
 * Shows the text from UserOptions.getKillResponse as the only view, padded 48 px on each side.
 */
package com.bratedex.poison

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MovedActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(TextView(this).apply {
			setPadding(48, 48, 48, 48)
			text = UserOptions.getKillResponse()
		})
	}
}
