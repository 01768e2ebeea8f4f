/*
 * Fragment that inflates the palace screen and, once its view exists, shows the palace level from
 * the hosting GameActivity's gameStat. showPalaceLevel can be called again later to refresh the
 * name and image, and it needs the view to exist.
 */
package com.dordevan.aquadisko.ui.palace

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dordevan.aquadisko.R
import com.dordevan.aquadisko.game.PalaceType
import com.dordevan.aquadisko.ui.GameActivity

class PalaceFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_palace, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (activity is GameActivity) {
            showPalaceLevel((activity as GameActivity).gameStat.palaceLevel)
        }
    }

    /**
     * Shows the name and image of the PalaceType with this ordinal.
     */
    fun showPalaceLevel(palaceLevel: Int) {
        // palaceLevel is used as an ordinal of PalaceType, so it must lie between 0 and one less
        // than the number of constants.
        val palaceType = PalaceType.values()[palaceLevel]
        requireView().findViewById<TextView>(R.id.tv_palace_name).text = getString(palaceType.textId)
        // The when covers every PalaceType without an else, so a new constant won't compile until
        // it is given a drawable.
        requireView().findViewById<ImageView>(R.id.iv_palace).setImageResource(when (palaceType) {
            PalaceType.FOREST -> R.drawable.palace_forest
            PalaceType.BASE_GROUND -> R.drawable.palace_base
            PalaceType.FULL_PALACE -> R.drawable.palace_full
        })
    }
}
