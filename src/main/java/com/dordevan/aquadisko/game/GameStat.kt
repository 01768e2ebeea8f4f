/*
 * Mutable game state that the dashboard reads and writes in place, for example theftLevel from the
 * seekbar. Its properties list allows duplicates.
 */
package com.dordevan.aquadisko.game

class GameStat {

    var gameLevel = 0L
    var money = 0L
    var palaceLevel = 0
    var properties = ArrayList<PalaceProperty>()
    var theftLevel = 0
    var angryLevel = 0.0

    override fun toString(): String {
        return "GameStat(gameLevel=$gameLevel, money=$money, palaceLevel=$palaceLevel, properties=$properties, theftLevel=$theftLevel, angryLevel=$angryLevel)"
    }
}
