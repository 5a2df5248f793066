/*
 * A request message for the chromecast API library. Jackson serializes action and
 * receiver_config_url under those JSON names. The request id stays null until setRequestId assigns
 * it.
 */
package ru.welsavia.channelone.tv1player.cast;

import com.fasterxml.jackson.annotation.JsonProperty;
import su.litvak.chromecast.api.v2.Request;

public class CastRequest implements Request {
    @JsonProperty("action")
    final String action;

    @JsonProperty("receiver_config_url")
    final String receiverConfigUrl;

    private Long id;

    public CastRequest(String action, String receiverConfigUrl) {
        this.action = action;
        this.receiverConfigUrl = receiverConfigUrl;
    }

    @Override
    public Long getRequestId() {
        return id;
    }

    @Override
    public void setRequestId(Long id) {
        this.id = id;
    }
}
