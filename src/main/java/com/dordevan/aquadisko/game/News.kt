/*
 * Picks a random news item on roughly one call in seven and gives it a random damage in [0.1,
 * 0.5).
 */
package com.dordevan.aquadisko.game

import com.dordevan.aquadisko.R
import kotlin.random.Random

enum class News(val description: Int, var damage: Double = 0.0) {


    NEWS_1(R.string.news_description_1),
    NEWS_2(R.string.news_description_2),
    NEWS_3(R.string.news_description_3),
    NEWS_4(R.string.news_description_4),
    NEWS_5(R.string.news_description_5)

    ;

    companion object {

        fun generateNewsOrNull(): News? {
            return if (isNeedGenerateNews()) {
                val news = values().get(Random.nextInt(0, values().size))
                // Damage is stored on the shared enum constant, so each pick overwrites the value
                // that every earlier holder of that item sees.
                news.damage = generateNewsDamage()
                news
            } else {
                null
            }
        }

        private fun isNeedGenerateNews(): Boolean {
            // The upper bound 8 is excluded, so the draw is 1 to 7 and matches 5 one time in
            // seven.
            return Random.nextInt(1, 8) == 5
        }


        private fun generateNewsDamage(): Double {
            return Random.nextDouble(0.1, 0.5)
        }
    }
}
