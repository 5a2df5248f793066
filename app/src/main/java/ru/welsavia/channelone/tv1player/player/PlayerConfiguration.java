/*
 * Holds the player's settings, filled from two sources that set disjoint groups of fields.
 * ConfigurationMapper fills device type, layouts, color, visibility flags, timezone and CDN domain
 * from fragment arguments. populateWithRemoteConfig copies URLs, ad, timeout, streaming and
 * buffering settings from a RemoteConfig. Because the groups do not overlap, the two sources can
 * run in either order without one overwriting the other. Instances come only from
 * createConfiguration, and getters return the stored list objects themselves rather than copies.
 */
package ru.welsavia.channelone.tv1player.player;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.welsavia.channelone.tv1player.api.entries.AdObjectsEntry;
import ru.welsavia.channelone.tv1player.api.model.AdsSdkType;
import ru.welsavia.channelone.tv1player.api.model.ApiFormat;
import ru.welsavia.channelone.tv1player.api.model.Orbit;
import ru.welsavia.channelone.tv1player.api.model.RemoteConfig;
import ru.welsavia.channelone.tv1player.api.model.Tracking;
import ru.welsavia.channelone.tv1player.player.model.VideoType;

public class PlayerConfiguration {

    // -- Base params --

    private int resLiveStreamControls;
    /**
     * Layout resource id for the ad controls. It stays 0 unless ConfigurationMapper runs with a
     * non-null Bundle, which supplies the stock layout when no argument was given.
     */
    private int resAdControls;
    private String videoTitle;
    /**
     * Milliseconds, converted from the remote config's seconds value in populateWithRemoteConfig.
     */
    private long midrollOnStartTimeout;
    private int pauseRollDelay;

    // -- Optional params --

    private boolean autoPlaybackAfterResume;

    /**
     * Single-URL fields sit beside list fields such as apiUrls; populateWithRemoteConfig fills
     * both from separate RemoteConfig getters and does not derive one from the other.
     */
    private ApiFormat apiFormat;
    private String apiUrl;
    private String apiAdUrl;
    private String apiSecureUrl;
    private String hlsSessionUrl;

    /**
     * Ad objects list per video object.
     * Can occurs because video object may have several ads in one video.
     */
    private AdObjectsEntry adObjectsEntry;

    /**
     * Filled from RemoteConfig.getAdsEngine().
     */
    private AdsSdkType adsSdkType;

    // -- Ad injections --

    private boolean usingAdInjections;

    /**
     * Stays null unless the remote config enables ad injections, because populateWithRemoteConfig
     * skips it otherwise.
     */
    @Nullable
    private String adInjectionScheduleUrl;

    /**
     * Adfox schedule refresh period
     */
    private int scheduleRefreshPeriod;

    // -- System params --

    private int connectTimeout;
    private int readTimeout;

    // -- Additional (adfox) --

    private boolean adSendCookies;
    private String adfoxGetIdUrl;

    //-- Additional AdSdk params
    private boolean isEnableTnsHeartbeatDuringAds;

    // -- Debug --

    private boolean isShowDebugInfo;

    private Tracking tracking;

    // -- section Streaming --

    private List<VideoType> srcOrder;
    /**
     * Copied unchanged from RemoteConfig.getMaxTriesForOneUrl().
     */
    private int oneUrlMaxTries;

    // -- Restrictions API --

    private String restrictionsApiUrl;
    private String restrictionsReplacementUrl;
    /**
     * Copied unchanged from the remote config.
     */
    private long restrictionsRefreshPeriod;

    List<VideoType> getSrcOrder() {
        return srcOrder;
    }

    /**
     * populateWithRemoteConfig also writes srcOrder and oneUrlMaxTries, so whichever of it and
     * these setters runs last decides the value.
     */
    void setSrcOrder(final List<VideoType> srcOrder) {
        this.srcOrder = srcOrder;
    }

    int getOneUrlMaxTries() {
        return oneUrlMaxTries;
    }

    void setOneUrlMaxTries(final int oneUrlMaxTries) {
        this.oneUrlMaxTries = oneUrlMaxTries;
    }

    /**
     * No setter exists; only populateWithRemoteConfig assigns this flag, so it is false before
     * that call.
     */
    boolean isEnableTnsHeartbeatDuringAds() {
        return isEnableTnsHeartbeatDuringAds;
    }

    // -------

    // -- Video source --

    private boolean isTvPlayer;
    /**
     * ARGB color int. It is 0, fully transparent, until ConfigurationMapper stores the argument or
     * its 0xFF000000 fallback.
     */
    private int backgroundColor;

    // -- section CDN --
    @Nullable
    private String cdnDomain;
    /**
     * Nullable because populateWithRemoteConfig stores whatever the config returns, including
     * null.
     */
    @Nullable
    private List<String> proxyTypeIpList;

    /**
     * Reads a field declared further down with initializer true. Field initializers run before the
     * private constructor body, so any new instance reports true until a setter changes it.
     */
    boolean isCloseActivityWhenNegative() {
        return isCloseActivityWhenNegative;
    }

    void setCloseActivityWhenNegative(final boolean closeActivityWhenNegative) {
        isCloseActivityWhenNegative = closeActivityWhenNegative;
    }

    // -------

    @Nullable
    private String clientSelectedTimezone;


    /**
     * Every instance starts IN_PROGRESS; only setConfigurationComplete changes it.
     */
    private ConfigurationState configurationState = ConfigurationState.IN_PROGRESS;

    private boolean isCloseActivityWhenNegative = true;

    /**
     * These three lists are null before populateWithRemoteConfig and never null after it, because
     * a null list from the config is replaced with an empty ArrayList.
     */
    private List<String> apiUrls;
    private List<String> apiAdUrls;
    private List<String> hlsSessionUrls;

    /**
     * Null unless ad injections are enabled in the remote config; in that case an empty list
     * replaces a null config value.
     */
    @Nullable
    private List<String> adInjectionScheduleUrls;
    /**
     * Unlike the lists above, this list is stored without a null check.
     */
    private List<String> restrictionsApiUrls;
    /**
     * After populateWithRemoteConfig this is an empty string, not null, when the config has no
     * user agent.
     */
    private String userAgent;
    private String epgUrl;
    /**
     * Null before populateWithRemoteConfig, which stores RemoteConfig.getOrbits() exactly as
     * returned.
     */
    private List<Orbit> orbits;

    // --Buffering for ExoPlayer--
    private int minBufferSec;
    /**
     * Each buffering value is -1 (DefaultValues.DEFAULT_STREAM_BUFFERING_MARK) when the remote
     * config leaves it null, which marks it as not set.
     */
    private int maxBufferSec;
    private int bufferForPlaybackSec;
    private int bufferAfterRebufferSec;

    // Timeline
    @Nullable
    private String timezoneApiUrl;
    /**
     * Comes from the remote config. clientSelectedTimezone, by contrast, comes from fragment
     * arguments.
     */
    @Nullable
    private String defaultTimezone;

    // Logo
    private boolean isLogoVisible = true;

    // show progress bar for live stream
    private boolean isProgressBarVisible = true;

    // play after player initialization
    private boolean isPlayAfterInit = true;

    /**
     * Private, so instances come only from createConfiguration.
     */
    private PlayerConfiguration() {
    }

    static PlayerConfiguration createConfiguration() {
        return new PlayerConfiguration();
    }


    /**
     * Getter.
     *
     * @return configuration state.
     */
    ConfigurationState getConfigurationState() {
        return configurationState;
    }

    String getUserAgent() {
        return userAgent;
    }

    /**
     * As with the other setters for remote-config fields, a value set here is overwritten if
     * populateWithRemoteConfig runs afterwards.
     */
    void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    int getResLiveStreamControls() {
        return resLiveStreamControls;
    }

    void setResLiveStreamControls(final int resLiveStreamControls) {
        this.resLiveStreamControls = resLiveStreamControls;
    }

    /**
     * Returns -1 when the remote config gave no value for this buffering setting.
     */
    int getMinBufferSec() {
        return minBufferSec;
    }

    int getMaxBufferSec() {
        return maxBufferSec;
    }

    int getBufferForPlaybackSec() {
        return bufferForPlaybackSec;
    }

    int getBufferAfterRebufferSec() {
        return bufferAfterRebufferSec;
    }

    int getResAdControls() {
        return resAdControls;
    }

    void setResAdControls(final int resAdControls) {
        this.resAdControls = resAdControls;
    }

    String getVideoTitle() {
        return videoTitle;
    }

    void setVideoTitle(final String videoTitle) {
        this.videoTitle = videoTitle;
    }

    boolean isAutoPlaybackAfterResume() {
        return autoPlaybackAfterResume;
    }

    void setAutoPlaybackAfterResume(final boolean autoPlaybackAfterResume) {
        this.autoPlaybackAfterResume = autoPlaybackAfterResume;
    }

    /**
     * Defaults to true, and the field initializer and the mapper's fallback agree on that value.
     */
    boolean isPlayAfterInit() {
        return isPlayAfterInit;
    }

    void setPlayAfterInit(final boolean isPlayAfterInit) {
        this.isPlayAfterInit = isPlayAfterInit;
    }

    int getPauseRollDelay() {
        return pauseRollDelay;
    }

    void setPauseRollDelay(final int pauseRollDelay) {
        this.pauseRollDelay = pauseRollDelay;
    }

    ApiFormat getApiFormat() {
        return apiFormat;
    }

    void setApiFormat(final ApiFormat apiFormat) {
        this.apiFormat = apiFormat;
    }

    /**
     * No fallback is applied to this value, unlike getApiSecureUrl, which gives an empty string
     * instead of null.
     */
    String getApiUrl() {
        return apiUrl;
    }

    void setApiUrl(final String apiUrl) {
        this.apiUrl = apiUrl;
    }

    AdsSdkType getAdsSdkType() {
        return adsSdkType;
    }

    void setAdsSdkType(final AdsSdkType adsSdkType) {
        this.adsSdkType = adsSdkType;
    }

    String getApiAdUrl() {
        return apiAdUrl;
    }

    AdObjectsEntry getAdObjectsEntry() {
        return adObjectsEntry;
    }


    /**
     * Time zone selected by the client.
     *
     * @return timezone region, for example: Europe/Moscow
     */
    @Nullable
    public String getClientSelectedTimezone() {
        return clientSelectedTimezone;
    }

    void setClientSelectedTimezone(@Nullable final String timezone) {
        this.clientSelectedTimezone = timezone;
    }

    /**
     * Default time zone from the remote config.
     *
     * @return timezone region, for example: Europe/Moscow
     */
    @Nullable
    public String getDefaultTimezone() {
        return defaultTimezone;
    }

    /**
     * Returns the stored list itself, which is an empty ArrayList when the config had none, so
     * edits through it change this configuration.
     */
    public List<String> getApiUrls() {
        return apiUrls;
    }

    public List<String> getApiAdUrls() {
        return apiAdUrls;
    }

    public List<String> getHlsSessionUrls() {
        return hlsSessionUrls;
    }

    /**
     * Null whenever ad injections are disabled.
     */
    @Nullable
    public List<String> getAdInjectionScheduleUrls() {
        return adInjectionScheduleUrls;
    }

    public List<String> getRestrictionsApiUrls() {
        return restrictionsApiUrls;
    }

    void setApiAdUrl(final String apiAdUrl) {
        this.apiAdUrl = apiAdUrl;
    }

    /**
     * Returns an empty string rather than null once populateWithRemoteConfig has run.
     */
    String getApiSecureUrl() {
        return apiSecureUrl;
    }

    void setApiSecureUrl(final String apiSecureUrl) {
        this.apiSecureUrl = apiSecureUrl;
    }

    String getHlsSessionUrl() {
        return hlsSessionUrl;
    }

    void setHlsSessionUrl(final String hlsSessionUrl) {
        this.hlsSessionUrl = hlsSessionUrl;
    }

    boolean isUsingAdInjections() {
        return usingAdInjections;
    }

    void setUsingAdInjections(final boolean usingAdInjections) {
        this.usingAdInjections = usingAdInjections;
    }

    @Nullable
    String getAdInjectionScheduleUrl() {
        return adInjectionScheduleUrl;
    }

    void setAdInjectionScheduleUrl(@Nullable final String adInjectionScheduleUrl) {
        this.adInjectionScheduleUrl = adInjectionScheduleUrl;
    }

    /**
     * 0 when ad injections are off. Otherwise it is the config value, or 20000
     * (DEFAULT_AD_SCHEDULE_REFRESH_PERIOD) when the config gives 0.
     */
    int getScheduleRefreshPeriod() {
        return scheduleRefreshPeriod;
    }

    /**
     * Unlike most remote-config fields, populateWithRemoteConfig overwrites this one only when
     * injections are enabled.
     */
    void setScheduleRefreshPeriod(final int scheduleRefreshPeriod) {
        this.scheduleRefreshPeriod = scheduleRefreshPeriod;
    }

    /**
     * The config value, or 10000 (DEFAULT_CONNECT_TIMEOUT) when the config gives 0; it is 0 before
     * populateWithRemoteConfig.
     */
    int getConnectTimeout() {
        return connectTimeout;
    }

    void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * The config value, or 15000 (DEFAULT_READ_TIMEOUT) when the config gives 0.
     */
    int getReadTimeout() {
        return readTimeout;
    }

    void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    boolean isAdSendCookies() {
        return adSendCookies;
    }

    void setAdSendCookies(final boolean adSendCookies) {
        this.adSendCookies = adSendCookies;
    }

    String getAdfoxGetIdUrl() {
        return adfoxGetIdUrl;
    }

    void setAdfoxGetIdUrl(final String adfoxGetIdUrl) {
        this.adfoxGetIdUrl = adfoxGetIdUrl;
    }

    boolean isShowDebugInfo() {
        return isShowDebugInfo;
    }

    Tracking getTracking() {
        return tracking;
    }

    @Nullable
    List<String> getProxyTypeIpList() {
        return proxyTypeIpList;
    }

    public String getRestrictionsApiUrl() {
        return restrictionsApiUrl;
    }

    public String getRestrictionsReplacementUrl() {
        return restrictionsReplacementUrl;
    }

    public long getRestrictionsRefreshPeriod() {
        return restrictionsRefreshPeriod;
    }

    @Nullable
    public String getTimezoneApiUrl() {
        return timezoneApiUrl;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    @NonNull
    public List<Orbit> getOrbits() {
        return orbits;
    }

    /**
     * false unless initDeviceType read true from the arguments.
     */
    boolean isTvPlayer() {
        return isTvPlayer;
    }

    /**
     * Set player device type.
     * Default: not a TV player.
     *
     * @param isTvPlayer is TV device.
     */
    void isTv(final boolean isTvPlayer) {
        this.isTvPlayer = isTvPlayer;
    }

    /**
     * One-way switch: no method in this class returns the state to IN_PROGRESS.
     */
    void setConfigurationComplete() {
        configurationState = ConfigurationState.COMPLETE;
    }

    /**
     * Player surface background color.
     * Default: 0xFF000000.
     *
     * @param backgroundColor surface background color.
     */
    void setBackgroundColor(final int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Milliseconds, so a config value of 30 seconds gives 30000.
     */
    long getMidrollOnStartTimeout() {
        return midrollOnStartTimeout;
    }

    void setCdnDomain(@Nullable final String cdnDomain) {
        this.cdnDomain = cdnDomain;
    }

    void setLogoVisible(final boolean isShow) {
        isLogoVisible = isShow;
    }

    boolean isLogoVisible() {
        return isLogoVisible;
    }

    void setProgressBarVisible(final boolean isShow) {
        isProgressBarVisible = isShow;
    }

    boolean isProgressBarVisible() {
        return isProgressBarVisible;
    }

    /**
     * Null when no CDN domain argument was passed or the Bundle was null.
     */
    @Nullable
    String getCdnDomain() {
        return cdnDomain;
    }

    /**
     * Init player configuration with extended media config params
     */
    void populateWithRemoteConfig(final RemoteConfig config) {

        userAgent = config.getUserAgent() == null ? "" : config.getUserAgent();
        adSendCookies = config.isAdSendCookies();
        adfoxGetIdUrl = config.getAdfoxGetIdUrl();
        orbits = config.getOrbits();

        videoTitle = config.getTitle();
        apiUrl = config.getApiUrl();
        // A null list from the config becomes a new empty ArrayList, while a non-null list is kept
        // by reference, not copied.
        apiUrls = config.getApiUrls() == null ? new ArrayList<>() : config.getApiUrls();
        apiAdUrl = config.getApiAdUrl();
        apiAdUrls = config.getApiAdUrls() == null ? new ArrayList<>() : config.getApiAdUrls();
        adObjectsEntry = config.getAdObjectsEntry();

        hlsSessionUrl = config.getHlsSessionUrl();
        hlsSessionUrls = config.getHlsSessionUrls() == null ? new ArrayList<>() : config.getHlsSessionUrls();

        apiFormat = config.getApiFormat();

        apiSecureUrl = config.getApiSecureUrl() != null ? config.getApiSecureUrl() : "";

        // television advertising
        pauseRollDelay = config.getPauseRollDelay();

        // ad injections
        usingAdInjections = config.isUsingAdInjections();
        // Computed whether or not injections are on. For example, 30 seconds becomes 30000 through
        // TimeUnit.
        midrollOnStartTimeout = TimeUnit.SECONDS.toMillis(config.getMidRollOnStartTimeoutSec());
        // When injections are off, the injection fields keep their earlier values: null and 0 on a
        // fresh instance, or whatever a previous call to this method stored.
        if (usingAdInjections) {
            adInjectionScheduleUrl = config.getAdInjectionScheduleUrl();
            adInjectionScheduleUrls = config.getAdInjectionScheduleUrls() == null ? new ArrayList<>() : config.getAdInjectionScheduleUrls();
            // Only 0 triggers the fallback: 0 becomes 20000, while 15000 is kept as given.
            scheduleRefreshPeriod = config.getScheduleRefreshPeriod() != 0 ? config.getScheduleRefreshPeriod() :
                    DefaultValues.DEFAULT_AD_SCHEDULE_REFRESH_PERIOD;
        }

        autoPlaybackAfterResume = config.isAutoPlaybackAfterResume();
        // Both timeouts follow the same zero-means-default rule: 0 becomes 10000 for connect and
        // 15000 for read, and any other value is kept, negatives included.
        connectTimeout = config.getConnectTimeout() != 0 ? config.getConnectTimeout() : DefaultValues.DEFAULT_CONNECT_TIMEOUT;
        readTimeout = config.getReadTimeout() != 0 ? config.getReadTimeout() : DefaultValues.DEFAULT_READ_TIMEOUT;

        isShowDebugInfo = config.isShowDebugInfo();
        tracking = config.getTracking();

        //streaming
        srcOrder = config.getSrcOrder();
        oneUrlMaxTries = config.getMaxTriesForOneUrl();
        restrictionsApiUrl = config.getRestrictionsApiUrl();
        // Stored without the null-to-empty replacement used for the other URL lists.
        restrictionsApiUrls = config.getRestrictionsApiUrls();
        restrictionsReplacementUrl = config.getRestrictionsReplacementUrl();
        restrictionsRefreshPeriod = config.getRestrictionsRefreshPeriod();
        proxyTypeIpList = config.getProxyTypeIpList();

        // streaming specific
        minBufferSec = config.getMinBufferSec() != null ? config.getMinBufferSec() : DefaultValues.DEFAULT_STREAM_BUFFERING_MARK;
        // The Integer getters map null to -1, and any other value is unboxed as is, so a config
        // maxBufferSec of 5000 stays 5000.
        maxBufferSec = config.getMaxBufferSec() != null ? config.getMaxBufferSec() : DefaultValues.DEFAULT_STREAM_BUFFERING_MARK;
        bufferForPlaybackSec = config.getBufferForPlayback() != null ? config.getBufferForPlayback() : DefaultValues.DEFAULT_STREAM_BUFFERING_MARK;
        bufferAfterRebufferSec = config.getBufferForPlaybackAfterRebuffer() != null ? config.getBufferForPlaybackAfterRebuffer() :
                DefaultValues.DEFAULT_STREAM_BUFFERING_MARK;

        adsSdkType = config.getAdsEngine();
        isEnableTnsHeartbeatDuringAds = config.isEnableTnsHeartbeatDuringAds();

        // Only the remote-config timezone values are set here; the client's choice goes through
        // setClientSelectedTimezone.
        timezoneApiUrl = config.getTimeZoneApiUrl();
        defaultTimezone = config.getDefaultTimezone();

        epgUrl = config.getEpgUrl();
    }

    enum ConfigurationState {IN_PROGRESS, COMPLETE}
}
