/*
 * Lists three palace types, each with a label resource and a costK price from 500 to 7000.
 */
package com.dordevan.aquadisko.game

import com.dordevan.aquadisko.R

enum class PalaceType(val textId: Int, val costK: Long) {
    FOREST(R.string.palace_type_forest, 500),
    BASE_GROUND(R.string.palace_type_base, 1000),
    FULL_PALACE(R.string.palace_type_full, 7000)
}
