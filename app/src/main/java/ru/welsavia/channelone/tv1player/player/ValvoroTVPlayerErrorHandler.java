package ru.welsavia.channelone.tv1player.player;

import ru.welsavia.channelone.tv1player.player.model.ErrorCodeType;

/**
 * Shows or handles a player error; the default one shows the error dialog.
 */
public interface ValvoroTVPlayerErrorHandler {
    void handleError(ErrorCodeType errorType, String errorId);
}
