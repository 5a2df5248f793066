/*
 * Holds a text track's display label and language, both set once at construction and read through
 * plain getters.
 */
package ru.welsavia.channelone.tv1player.entities;

/**
 * A text track of the stream.
 */
public class Caption {
    private final String label;
    private final String language;

    public Caption(String label, String language) {
        this.label = label;
        this.language = language;
    }

    public String getLabel() {
        return label;
    }

    public String getLanguage() {
        return language;
    }
}
