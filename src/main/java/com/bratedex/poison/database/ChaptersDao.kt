/*
 * Room access to the chapters table: addAll writes a batch and replaces any row whose link already
 * exists.
 */
package com.bratedex.poison.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.bratedex.poison.sources.ChapterEntry

@Dao
interface ChaptersDao {
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun addAll(list: List<ChapterEntry>)
}
