/*
 * Shows every PalaceProperty in a two-column grid and marks the ones already in the GameActivity's
 * gameStat.properties as purchased. A buy succeeds when money covers costK: it deducts the cost,
 * appends the property, rebuilds the whole list and submits it, then refreshes the toolbar money.
 * The dialog is stretched to full screen in onResume, and a host other than GameActivity throws
 * IllegalStateException.
 */
package com.dordevan.aquadisko.ui.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dordevan.aquadisko.App
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.ext.clickWithDebounce
import com.dordevan.aquadisko.game.PalaceProperty
import com.dordevan.aquadisko.ui.GameActivity

import kotlin.jvm.JvmStatic

class ShopFragment : DialogFragment() {

    /**
     * The adapter is created once per fragment, with itemBuyClick as each row's buy callback.
     */
    private val adapter by lazy {
        ShopItemsRecyclerViewAdapter(::itemBuyClick)
    }

    private val layoutManager by lazy { GridLayoutManager(requireContext(), 2, RecyclerView.VERTICAL, false) }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //в любом другом случае падать с ошибкой
        if (activity !is GameActivity) throw IllegalStateException()

        initListAdapter()
        updateList()

        //закрыть окно
        requireView().findViewById<ImageView>(R.id.buttonClose).clickWithDebounce {
            dialog?.dismiss()
        }

        App.firebaseAnalytics.logEvent("GAME_SHOP", null)
    }

    private fun itemBuyClick(item: PalacePropertyItem) {
        if (activity is GameActivity) {
            val gameStat = (activity as GameActivity).gameStat

            // Example: money 500 and costK 300 leave money at 200 and add the property; money 200
            // shows the toast instead. Equal amounts are allowed.
            if (gameStat.money >= item.palaceProperty.costK) {
                gameStat.money = gameStat.money - item.palaceProperty.costK
                gameStat.properties.add(item.palaceProperty)
                // Rebuilding from gameStat.properties is what flips the bought row to purchased;
                // the diff callback then redraws only that row.
                updateList()
                (activity as GameActivity).showToolbarMoney(gameStat.money)
            } else {
                Toast.makeText(requireContext(), R.string.dialog_game_upgrade_error_not_enough_money, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Get existing layout params for the window
        val params = dialog!!.window!!.attributes

        // Assign window properties to fill the parent
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        // This runs in onResume, once the dialog window exists.
        params.height = WindowManager.LayoutParams.MATCH_PARENT

        // Assigning the attributes back applies the new size to the window.
        dialog!!.window!!.attributes = params
    }

    private fun initListAdapter() {
        requireView().findViewById<RecyclerView>(R.id.containerRecycleView).apply {
            layoutManager = this@ShopFragment.layoutManager
            adapter = this@ShopFragment.adapter
        }
    }

    private fun updateList() {
        adapter.submitList(getItems())
    }

    private fun getItems(): List<PalacePropertyItem> {
        val list = mutableListOf<PalacePropertyItem>()

        // A host that is not a GameActivity yields an empty list.
        if (activity is GameActivity) {
            val gameStat = (activity as GameActivity).gameStat
            // Items follow enum declaration order. An item is purchased when any stored property
            // has the same name, so duplicates in properties still give a single row.
            PalaceProperty.values().forEach {
                val item = PalacePropertyItem(it)
                gameStat.properties.forEach { property ->
                    if (property.name == it.name) {
                        item.purchased = true
                    }
                }
                list.add(item)
            }
        }
        return list
    }

    companion object {

        @JvmStatic
        fun newInstance() = ShopFragment()
    }
}
