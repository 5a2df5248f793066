package ru.welsavia.channelone.tv1player.tracker.internal;

import ru.welsavia.channelone.tv1player.tracker.internal.model.TimerCountsContainer;

/**
 * Hands out the time counted in each player state since the last call and starts counting anew.
 */
public interface TimersProvider {
    TimerCountsContainer getCurrentPlayerTimersAndClear();
}
