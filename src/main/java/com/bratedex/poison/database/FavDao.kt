/*
 * Room access to the favs table: addAll inserts or replaces rows by link, and getAll pages every
 * row for the paging library.
 */
package com.bratedex.poison.database

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.bratedex.poison.sources.FavItem

@Dao
interface FavDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun addAll(list: List<FavItem>)

	@Query("SELECT * FROM favs")
	fun getAll(): DataSource.Factory<Int, FavItem>
}
