/*
 * Shows favourites from a paged list as image cards and opens a details screen when one is tapped.
 * The paging base class diffs incoming lists with FavItem.DIFF and hands rows to onBindViewHolder.
 * Each bind resets the card, starts a Glide load of the item's image, and wires a click that first
 * goes through ADSUtils.showInterstitial before starting DetailsActivity with a shared-element
 * transition.
 */
package com.bratedex.poison.ui.favs

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.bratedex.poison.ADSUtils
import com.bratedex.poison.R
import com.bratedex.poison.UserOptions
import com.bratedex.poison.ktx.applyDownscale
import com.bratedex.poison.ktx.onLoaded
import com.bratedex.poison.ktx.withRandomUA
import com.bratedex.poison.sources.FavItem
import com.bratedex.poison.ui.details.DetailsActivity

/**
 * The Activity is kept so clicks can show the interstitial and start DetailsActivity with a scene
 * transition from it.
 */
class FavsAdapter(private val parentActivity: Activity) : PagedListAdapter<FavItem, FavsAdapter.ItemHolder>(FavItem.DIFF) {
    class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The application context ties Glide requests to the app's lifetime rather than to this
         * activity's.
         */
        val context: Context = itemView.context.applicationContext
        val card: MaterialCardView = itemView.findViewById(R.id.card)
        val image: ImageView = itemView.findViewById(R.id.image)
        val loading: View = itemView.findViewById(R.id.loading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder = ItemHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
    )

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        val item = getItem(position)
        // Holders are recycled, so the spinner and old drawable are reset first; without this, a
        // previous row's image would show until the new load finishes.
        holder.loading.isVisible = true
        holder.image.setImageDrawable(null)
        // getItem returns null for paging placeholders; only a real item gets an image load and a
        // click handler.
        item?.also { item ->
            Glide.with(holder.context)
                .load(item.image.withRandomUA())
                .applyDownscale()
                .onLoaded { holder.loading.isGone = true }
                .error(R.drawable.ic_image_broken)
                .into(holder.image)
            holder.card.isClickable = true
            holder.card.setOnClickListener {
                // Starting the details screen is passed as the callback, so navigation depends on
                // the interstitial helper calling it.
                ADSUtils.showInterstitial(parentActivity, !UserOptions.isFullMode()) {
                    parentActivity.startActivity(
                        Intent(parentActivity, DetailsActivity::class.java).apply {
                            putExtra("link", item.link)
                            putExtra("image", item.image)
                            // DetailsActivity reads these three extras by key; the card is the
                            // shared element under the name cardImg.
                            putExtra("type", item.type)
                        },
                        ActivityOptionsCompat.makeSceneTransitionAnimation(
                            parentActivity, holder.card, "cardImg"
                        ).toBundle()
                    )
                }
            }
        } ?: run {
            // Placeholder rows stay unclickable until a real item is bound.
            holder.card.isClickable = false
        }
    }
}
