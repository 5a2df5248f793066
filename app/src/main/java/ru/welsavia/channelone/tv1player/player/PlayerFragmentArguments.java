/*
 * Key names for the player fragment's argument Bundle, shared by the builders that write the
 * Bundle and ConfigurationMapper, which reads it. Writer and reader must use the same constant,
 * because a lookup with a different string finds nothing and returns the reader's fallback.
 */
package ru.welsavia.channelone.tv1player.player;

class PlayerFragmentArguments {
    static final String ARG_REMOTE_CONFIG_URL = "arg_remote_config_url";
    static final String ARG_RES_LIVE_STREAM_CONTROLS = "arg_res_live_stream_controls";
    static final String ARG_RES_AD_CONTROLS = "arg_res_ad_controls";
    static final String ARG_IS_TV = "arg_is_tv";
    static final String ARG_IS_PLAY_AFTER_INIT = "is_play_after_init";
    static final String ARG_IS_LOGO_VISIBLE ="is_logo_visible";
    static final String ARG_IS_PROGRESS_BAR_VISIBLE ="is_progress_bar_visible";
    static final String ARG_CLOSE_ACTIVITY_WHEN_NEGATIVE = "arg_close_activity_when_negative";
    static final String ARG_TIMEZONE = "arg_timezone";
    static final String ARG_BACKGROUND_COLOR = "arg_background_color";
    static final String ARG_CDN_DOMAIN = "cdn_domain";
    static final String ARG_PANEL_PLAY_LIST = "arg_panel_video_play_list";
}
