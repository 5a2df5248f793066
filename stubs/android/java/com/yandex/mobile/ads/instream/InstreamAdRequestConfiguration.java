/*
 * The Builder collects the page id, category id and parameters, and build hands them to the
 * request, which exposes only the page id.
 */
package com.yandex.mobile.ads.instream;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Yandex Mobile Ads SDK (an ad service that can't be had here): 
 * the request of an instream ad block.
 */
public final class InstreamAdRequestConfiguration {
    private final String pageId;
    private final String categoryId;
    private final Map<String, String> parameters;

    private InstreamAdRequestConfiguration(Builder builder) {
        pageId = builder.pageId;
        categoryId = builder.categoryId;
        parameters = builder.parameters;
    }

    public String getPageId() {
        return pageId;
    }

    public static final class Builder {
        private final String pageId;
        private String categoryId;
        private final Map<String, String> parameters = new HashMap<>();

        public Builder(String pageId) {
            this.pageId = pageId;
        }

        public Builder setParameters(Map<String, String> parameters) {
            this.parameters.putAll(parameters);
            return this;
        }

        public Builder setCategoryId(String categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public InstreamAdRequestConfiguration build() {
            return new InstreamAdRequestConfiguration(this);
        }
    }
}
