/*
 * Shows PalacePropertyItem rows in a RecyclerView, diffed by PalacePropertyItem.DIFF_CALLBACK.
 * Every ShopItemViewHolder it creates gets buyItemClickListener. Every position reports the
 * item_palace_property layout id as its view type, so creation and binding always take that
 * branch.
 */
package com.dordevan.aquadisko.ui.shop

import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.dordevan.aquadisko.R

class ShopItemsRecyclerViewAdapter(
    private val buyItemClickListener: (PalacePropertyItem) -> Unit
) : ListAdapter<PalacePropertyItem, RecyclerView.ViewHolder>(PalacePropertyItem.DIFF_CALLBACK) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            R.layout.item_palace_property -> ShopItemViewHolder.create(
                parent,
                buyItemClickListener
            )
            else -> throw IllegalArgumentException("unknown view type $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            R.layout.item_palace_property -> (holder as ShopItemViewHolder).bind(getItem(position))
        }
    }

    /**
     * The layout resource id serves as the view type, and onCreateViewHolder throws for any other
     * value.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_palace_property
    }
}
