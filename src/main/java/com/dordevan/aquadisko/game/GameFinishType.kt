/*
 * Lists three ways a game can end, each with its string resource.
 */
package com.dordevan.aquadisko.game

import com.dordevan.aquadisko.R

enum class GameFinishType(val textId: Int) {

    REIGN_END(R.string.game_finish_reign_end),
    RIOT(R.string.game_finish_riot),
    SUCCESS(R.string.game_finish_success)
}
