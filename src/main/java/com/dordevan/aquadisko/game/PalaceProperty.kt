/*
 * Catalogs sixteen palace rooms, each pairing a label string and a drawable with a costK price, a
 * floor index and a room area. Floors run from 0 to 2: seven rooms sit on floor 0, six on floor 1
 * and three on floor 2. costK spans 1500 for WAREHOUSE_MUD to 5400 for AQUADISKO.
 */
package com.dordevan.aquadisko.game

import com.dordevan.aquadisko.R

/**
 * Declaration order fixes each entry's ordinal and its position in values(), so inserting a room
 * mid-list shifts both for every later entry.
 */
enum class PalaceProperty(val textId: Int, val imgId: Int, val costK: Long, val floor: Int, val roomArea: Double) {

    SWIMMING_POOL(R.string.palace_property_swimming_pool, R.drawable.property_swimming_pool, 3000, 0, 385.0),
    AQUADISKO(R.string.palace_property_aquadisko, R.drawable.property_aquadisko, 5400, 0, 441.0),
    GYM(R.string.palace_property_gym, R.drawable.property_gym, 3100, 1, 98.02),
    LIBRARY(R.string.palace_property_library, R.drawable.property_library, 3000, 1, 134.32),
    THEATER(R.string.palace_property_theater, R.drawable.property_theater, 3000, 1, 196.90),
    HOOKAH_BAR(R.string.palace_property_hookah_bar, R.drawable.property_hookah_bar, 2500, 1, 113.40),
    CASINO(R.string.palace_property_casino, R.drawable.property_casino, 4000, 1, 106.71),
    ROOM_OF_GAMES(R.string.palace_property_room_games, R.drawable.property_hall_games, 2000, 1, 138.27),
    WAREHOUSE_MUD(R.string.palace_property_warehouse_mud, R.drawable.property_mud_warehouse, 1500, 0, 17.64),
    SPA(R.string.palace_property_spa, R.drawable.property_spa, 2500, 0, 45.55),
    ROOM_EGGS(R.string.palace_property_eggs, R.drawable.property_eggs, 3500, 0, 7.50),
    DOC(R.string.palace_property_doc, R.drawable.property_doc, 2500, 0, 18.21),
    CINEMA(R.string.palace_property_cinema, R.drawable.property_cinema, 2500, 0, 109.24),

    /**
     * This is the floor 2 group. The trailing comma before the closing brace is legal in a Kotlin
     * enum.
     */
    BEDROOM(R.string.palace_property_bedroom, R.drawable.property_bedroom, 3500, 2, 76.06),
    LIVING_ROOM(R.string.palace_property_living_room, R.drawable.property_living_room, 3000, 2, 50.35),
    BATH_ROOM(R.string.palace_property_bath_room, R.drawable.property_bath_room, 3000, 2, 40.48),

}
