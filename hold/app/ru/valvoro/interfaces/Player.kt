/*
 * A player that gets ad controller events, keeps PlayerListener subscribers and can be allowed to
 * play or not.
 */
package ru.valvoro.interfaces

import ru.valvoro.core.MulticastDelegate

interface Player : AdControllerListener {

    var listeners: MulticastDelegate<PlayerListener>

    fun setCanPlay(canPlay: Boolean)

    companion object {}
}
