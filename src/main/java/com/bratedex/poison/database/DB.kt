/*
 * Room database with the favs and chapters tables, shared through INSTANCE. create must run before
 * anything reads INSTANCE, which throws until then. Each call builds a new database object and
 * replaces INSTANCE.
 */
package com.bratedex.poison.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.bratedex.poison.applicationContext
import com.bratedex.poison.sources.ChapterEntry
import com.bratedex.poison.sources.FavItem

@Database(entities = [FavItem::class, ChapterEntry::class], version = 1, exportSchema = false)
abstract class DB : RoomDatabase() {
	abstract fun favDao(): FavDao
	abstract fun chaptersDao(): ChaptersDao

	companion object {
		lateinit var INSTANCE: DB

		fun create() {
			INSTANCE = Room.databaseBuilder(applicationContext, DB::class.java, "poison.db").build()
		}
	}
}
