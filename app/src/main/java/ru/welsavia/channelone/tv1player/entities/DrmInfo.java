/*
 * Carries the settings a player needs to request DRM licences: the scheme UUID, the licence server
 * URL, extra key request properties and a multi-session flag.
 */
package ru.welsavia.channelone.tv1player.entities;

import java.util.UUID;

/**
 * The DRM scheme and licence server of a protected stream.
 */
public class DrmInfo {
    private final UUID drmSchemeUuid;
    private final String drmLicenseUrl;
    private final String[] drmKeyRequestProperties;
    private final boolean multiSession;

    public DrmInfo(UUID drmSchemeUuid, String drmLicenseUrl, String[] drmKeyRequestProperties, boolean multiSession) {
        this.drmSchemeUuid = drmSchemeUuid;
        this.drmLicenseUrl = drmLicenseUrl;
        this.drmKeyRequestProperties = drmKeyRequestProperties;
        this.multiSession = multiSession;
    }

    public UUID getDrmSchemeUuid() {
        return drmSchemeUuid;
    }

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    /**
     * Returns the array itself, so changes made by a caller show up in this object.
     */
    public String[] getDrmKeyRequestProperties() {
        return drmKeyRequestProperties;
    }
}
