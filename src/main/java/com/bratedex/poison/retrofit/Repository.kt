package com.bratedex.poison.retrofit

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.bratedex.poison.database.DB
import com.bratedex.poison.sources.FavItem

object Repository {
	/** The favourites, paged from the database that DB.create() opened last. */
	val favsList: LiveData<PagedList<FavItem>>
		get() = LivePagedListBuilder(DB.INSTANCE.favDao().getAll(), 30).build()
}
