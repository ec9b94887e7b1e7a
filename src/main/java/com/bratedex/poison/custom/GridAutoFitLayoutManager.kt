package com.bratedex.poison.custom

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A grid with as many columns of columnWidth pixels as the list's width holds, at least one. */
class GridAutoFitLayoutManager(context: Context, private val columnWidth: Int) : GridLayoutManager(context, 1) {

	override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
		spanCount = maxOf(1, (width - paddingLeft - paddingRight) / columnWidth)
		super.onLayoutChildren(recycler, state)
	}
}
