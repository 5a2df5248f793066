/*
 * A package-private contract for trying to show each kind of ad slot; the mid-roll call also takes
 * the current video time.
 */
package ru.welsavia.channelone.tv1player.player;

interface AdPlayer {

    void tryShowPreRollSlot();

    void tryShowMidRollSlot(double currentVideoTime);

    void tryShowPostRollSlot();

    void tryShowPauseRollSlot();
}
