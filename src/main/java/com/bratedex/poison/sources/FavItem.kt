/*
 * A favourite, stored as a row of favs keyed by link and parcelable so it can travel in intents.
 * DIFF treats two items as the same entry when their links match, and as unchanged when all three
 * fields are equal.
 */
package com.bratedex.poison.sources

import android.os.Parcelable
import androidx.recyclerview.widget.DiffUtil
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "favs")
data class FavItem(
	@PrimaryKey val link: String,
	val image: String,
	val type: String
) : Parcelable {

	companion object {
		val DIFF = object : DiffUtil.ItemCallback<FavItem>() {
			override fun areItemsTheSame(oldItem: FavItem, newItem: FavItem) = oldItem.link == newItem.link
			override fun areContentsTheSame(oldItem: FavItem, newItem: FavItem) = oldItem == newItem
		}
	}
}
