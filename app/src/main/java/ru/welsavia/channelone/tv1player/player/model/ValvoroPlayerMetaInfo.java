/*
 * Mutable holder of title, duration, link and poster, filled through setters. Nothing is set by
 * construction, so unset strings read null and duration reads 0.
 */
package ru.welsavia.channelone.tv1player.player.model;

/**
 * What the player tells about the playing item.
 */
public class ValvoroPlayerMetaInfo {
    private String title;
    /**
     * A long with no unit fixed by this class.
     */
    private long duration;
    private String link;
    private String poster;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }
}
