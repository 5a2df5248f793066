package ru.welsavia.channelone.tv1player.entities;

/**
 * The last playback error: the player's error type, its message and whether it stopped playback.
 */
public class ErrorPlayer {
    private final int type;
    private final String message;
    private final boolean fatal;

    public ErrorPlayer(int type, String message, boolean fatal) {
        this.type = type;
        this.message = message;
        this.fatal = fatal;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFatal() {
        return fatal;
    }
}
