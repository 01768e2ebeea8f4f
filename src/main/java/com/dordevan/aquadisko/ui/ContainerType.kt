/*
 * Enumerates the two container kinds, DASHBOARD and PALACE.
 */
package com.dordevan.aquadisko.ui

enum class ContainerType {

    DASHBOARD,
    PALACE
}
