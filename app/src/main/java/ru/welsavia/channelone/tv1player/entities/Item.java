/*
 * A mutable data holder for one playable video or channel. It holds an integer id, a title, the
 * media source information, an optional poster, and four lists of ad objects for the pre-, post-,
 * mid- and pause-roll slots. The constructor fills every field except the poster, which stays null
 * until setPoster is called. getMediaURL reads the video URL from the stored SourceInfo.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.List;

import ru.welsavia.channelone.tv1player.api.model.AdObject;
import ru.welsavia.channelone.tv1player.player.model.SourceInfo;

public class Item {
    private int id;
    private String title;
    /**
     * The ad lists are stored by reference, not copied, so later changes the caller makes to a
     * passed list show up here; any of them may be null if null was passed.
     */
    private List<AdObject> prerollURL;
    private List<AdObject> postrollURL;
    private List<AdObject> midrollURL;
    private List<AdObject> pauseRollURL;
    private SourceInfo mediaData;
    private String poster;

    /**
     * Constructor
     * @param id - id video or channel
     * @param mediaData - media source information
     */
    public Item(int id, String title, SourceInfo mediaData, List<AdObject> prerollURL, List<AdObject> postrollURL, List<AdObject> midrollURL, List<AdObject> pauseRollURL) {
        this.id = id;
        this.title = title;
        this.mediaData = mediaData;
        this.prerollURL = prerollURL;
        this.postrollURL = postrollURL;
        this.midrollURL = midrollURL;
        this.pauseRollURL = pauseRollURL;
    }

    public int getId() {
        return id;
    }

    /**
     * set id
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * set title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public SourceInfo getMediaData() {
        return mediaData;
    }

    /**
     * set media source information
     */
    public void setMediaData(SourceInfo mediaData) {
        this.mediaData = mediaData;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public List<AdObject> getPrerollURL() {
        return prerollURL;
    }

    /**
     * Set ads for pre-roll advertising
     */
    public void setPrerollURL(List<AdObject> prerollURL) {
        this.prerollURL = prerollURL;
    }

    public List<AdObject> getPostrollURL() {
        return postrollURL;
    }

    /**
     * Set ads for post-roll advertising
     */
    public void setPostrollURL(List<AdObject> postrollURL) {
        this.postrollURL = postrollURL;
    }

    public List<AdObject> getMidrollURL() {
        return midrollURL;
    }

    /**
     * Set ads for mid-roll advertising
     */
    public void setMidrollURL(List<AdObject> midrollURL) {
        this.midrollURL = midrollURL;
    }

    public List<AdObject> getPauseRollURL() {
        return pauseRollURL;
    }

    /**
     * Set ads for pause-roll advertising
     */
    public void setPauseRollURL(List<AdObject> pauseRollURL) {
        this.pauseRollURL = pauseRollURL;
    }

    /**
     * get video URL
     */
    public String getMediaURL() {
        // This needs mediaData to be non-null; a null SourceInfo passed to the constructor or
        // setMediaData makes this throw NullPointerException.
        return mediaData.getVideoUrl();
    }
}
