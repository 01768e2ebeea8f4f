/*
 * Binds one PalacePropertyItem into an inflated item_palace_property row and forwards buy clicks
 * to a callback. create inflates the row and builds the holder. The click listener is attached
 * once in init and reads the mutable item field, so a click reports whichever item bind stored
 * last. Until bind has stored an item, item is null and a click does nothing.
 */
package com.dordevan.aquadisko.ui.shop

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce

class ShopItemViewHolder(
    private val view: View,
    private val itemBuyClickCallback: (PalacePropertyItem) -> Unit
) : RecyclerView.ViewHolder(view) {

    /**
     * Set only by bind. When bind receives null, the field and the views keep their previous item.
     */
    private var item: PalacePropertyItem? = null

    init {
        view.findViewById<TextView>(R.id.buyButton)
            .clickWithDebounce {
                // apply passes the item to the callback only when the item is non-null.
                item?.apply(itemBuyClickCallback)
            }
    }

    fun bind(item: PalacePropertyItem?) {
        if (item == null) {
            return
        }
        // Stored before the views are updated, so a click always matches the item being displayed.
        this.item = item
        showTitle(item.palaceProperty.textId)
        showDescription(item.palaceProperty.floor, item.palaceProperty.roomArea)
        showPreview(item.palaceProperty.imgId)
        showBuyButton(item.purchased, item.palaceProperty.costK)
        showStatus(item.purchased)
    }

    private fun showTitle(@StringRes messageId: Int) {
        view.findViewById<TextView>(R.id.title).text = view.context.getString(messageId)
    }

    private fun showDescription(floor: Int, roomArea: Double) {
        // floor and roomArea fill the description string's format arguments in that order.
        view.findViewById<TextView>(R.id.description).text = view.context.getString(R.string.screen_shop_item_description, floor, roomArea)
    }

    private fun showPreview(@DrawableRes imgId: Int) {
        view.findViewById<ImageView>(R.id.preview).apply {
            setImageDrawable(
                ContextCompat.getDrawable(
                    view.context,
                    imgId
                )
            )
        }
    }

    /**
     * For a purchased item, INVISIBLE hides the container but keeps its layout space. The text is
     * also cleared, so a reused row shows no old price.
     */
    private fun showBuyButton(purchased: Boolean, cost: Long) {
        if (purchased) {
            view.findViewById<FrameLayout>(R.id.buyButtonContainer).visibility = View.INVISIBLE
            view.findViewById<TextView>(R.id.buyButton).text = null
        } else {
            view.findViewById<FrameLayout>(R.id.buyButtonContainer).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.buyButton).text = view.findViewById<TextView>(R.id.buyButton).context.getString(R.string.buy, cost)
        }
    }

    /**
     * Both branches set one of two fixed colors, so a reused row is always repainted.
     */
    private fun showStatus(purchased: Boolean) {
        if (purchased) {
            view.findViewById<View>(R.id.status).setBackgroundColor(Color.parseColor("#cc1FB338"))
        } else {
            view.findViewById<View>(R.id.status).setBackgroundColor(Color.parseColor("#ccB3381F"))
        }
    }

    companion object {
        fun create(
            parent: ViewGroup,
            itemBuyClickCallback: (PalacePropertyItem) -> Unit
        ): ShopItemViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_palace_property, parent, false)
            return ShopItemViewHolder(view, itemBuyClickCallback)
        }
    }
}
