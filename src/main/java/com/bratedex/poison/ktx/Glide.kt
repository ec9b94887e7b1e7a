package com.bratedex.poison.ktx

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

private val userAgents = listOf(
	"Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36",
	"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15_7) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/17.1 Safari/605.1.15",
	"Mozilla/5.0 (X11; Linux x86_64; rv:121.0) Gecko/20100101 Firefox/121.0",
	"Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Mobile Safari/537.36"
)

/** This address for Glide, asked with a User-Agent picked at random. */
fun String.withRandomUA(): GlideUrl =
	GlideUrl(this, LazyHeaders.Builder().addHeader("User-Agent", userAgents.random()).build())

/** Decodes the image down to the size of the view it goes into. */
fun <T> RequestBuilder<T>.applyDownscale(): RequestBuilder<T> = downsample(DownsampleStrategy.AT_MOST)

/** Runs block once the image is ready. */
fun <T> RequestBuilder<T>.onLoaded(block: () -> Unit): RequestBuilder<T> = addListener(object : RequestListener<T> {
	override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>, isFirstResource: Boolean) = false

	override fun onResourceReady(resource: T & Any, model: Any, target: Target<T>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
		block()
		return false
	}
})
