/*
 * Pairs a PalaceProperty with a purchased flag for the shop list. Its DiffUtil callback identifies
 * rows by enum ordinal and redraws a row only when its purchased flag changes.
 */
package com.dordevan.aquadisko.ui.shop

import androidx.recyclerview.widget.DiffUtil

import com.dordevan.aquadisko.game.PalaceProperty

data class PalacePropertyItem(val palaceProperty: PalaceProperty, var purchased: Boolean = false) {

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PalacePropertyItem>() {
            override fun areItemsTheSame(oldItem: PalacePropertyItem, newItem: PalacePropertyItem): Boolean {
                return oldItem.palaceProperty.ordinal == newItem.palaceProperty.ordinal
            }

            override fun areContentsTheSame(oldItem: PalacePropertyItem, newItem: PalacePropertyItem): Boolean {
                // Once the items match, they wrap the same property, so purchased is the only
                // content compared.
                return oldItem.purchased == newItem.purchased
            }
        }
    }
}
