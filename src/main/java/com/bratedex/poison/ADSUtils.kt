/*
 * Holds at most one loaded interstitial in a shared field. prepare fills the field when a load
 * succeeds and clears it when a load fails. showInterstitial takes the ad out of the field, so
 * only another prepare can make a second one ready. Every path through showInterstitial ends in
 * onDone, so callers can put their next step there.
 */
package com.bratedex.poison

import android.app.Activity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object ADSUtils {
	// the ads SDK's public test unit for interstitials
	private const val INTERSTITIAL_ID = "ca-app-pub-3940256099942544/1033173712"

	private var interstitial: InterstitialAd? = null

	fun prepare(activity: Activity) {
		InterstitialAd.load(activity, INTERSTITIAL_ID, AdRequest.Builder().build(),
			object : InterstitialAdLoadCallback() {
				override fun onAdLoaded(ad: InterstitialAd) {
					interstitial = ad
				}

				override fun onAdFailedToLoad(error: LoadAdError) {
					interstitial = null
				}
			})
	}

	fun isADReady(): Boolean = interstitial != null

	fun showInterstitial(activity: Activity, show: Boolean, onDone: () -> Unit) {
		val ad = interstitial
		// When show is false or no ad is loaded, onDone runs at once, and the ad stays held for a
		// later call.
		if (!show || ad == null) {
			onDone()
			return
		}
		interstitial = null // an interstitial is shown only once
		// The callback is set before show, so dismissing the ad and failing to show it both lead
		// to onDone.
		ad.fullScreenContentCallback = object : FullScreenContentCallback() {
			override fun onAdDismissedFullScreenContent() = onDone()
			override fun onAdFailedToShowFullScreenContent(error: AdError) = onDone()
		}
		ad.show(activity)
	}
}
