package com.dordevan.aquadisko.game

import com.dordevan.aquadisko.R

enum class PalaceType(val textId: Int, val costK: Long) {
    /**
     * The conversions are exact, giving 500, 1000 and 7000.
     */
    FOREST(R.string.palace_type_forest, 500.0.toLong()),
    BASE_GROUND(R.string.palace_type_base, 1000.0.toLong()),
    FULL_PALACE(R.string.palace_type_full, 7000.0.toLong())
}
