/*
 * Fills activity_details from the launching intent's extras. The image address goes to Glide, and
 * the link and type go straight into their text views.
 */
package com.bratedex.poison.ui.details

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bratedex.poison.R
import com.bratedex.poison.ktx.applyDownscale
import com.bratedex.poison.ktx.withRandomUA
import com.bumptech.glide.Glide

/** Shows the favourite that FavsAdapter hands on as the extras link, image and type. */
class DetailsActivity : AppCompatActivity() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_details)
		// Requests the image with a random User-Agent and decodes it no larger than the view. A
		// failed load shows ic_image_broken.
		Glide.with(this)
			.load(intent.getStringExtra("image").orEmpty().withRandomUA())
			.applyDownscale()
			.error(R.drawable.ic_image_broken)
			.into(findViewById(R.id.image))
		// If an extra is missing, the text view is set to null and shows empty.
		findViewById<TextView>(R.id.link).text = intent.getStringExtra("link")
		findViewById<TextView>(R.id.type).text = intent.getStringExtra("type")
	}
}
