/*
 * Declares an empty class with no members, so it carries no data.
 */
package com.dordevan.aquadisko.eventbus

class SuppressAngry
