/*
 * Stores the card size in dp in the default shared preferences and notifies observers through
 * listenerLive. getSizePx reads the stored size, 92 dp when none is stored.
 */
package com.bratedex.poison

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import kotlin.math.roundToInt

object CardSize {
	/** Emits on every size change, and once to each new observer. */
	val listenerLive = MutableLiveData(Unit)

	fun setSize(context: Context, dp: Int) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("card_size", dp).apply()
		listenerLive.value = Unit
	}

	/**
	 * Converts dp to pixels by density and rounds. Example: 92 dp at density 2.0 gives 184 px.
	 */
	fun getSizePx(context: Context): Int =
		(PreferenceManager.getDefaultSharedPreferences(context).getInt("card_size", 92) *
				context.resources.displayMetrics.density).roundToInt()
}
