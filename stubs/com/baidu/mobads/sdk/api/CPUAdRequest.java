// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

public class CPUAdRequest {
    /**
     * downloadAppConfirmPolicy and lpDarkMode are stored but no getter exposes them, so in this
     * stub they change nothing; in the real SDK they shape the download confirmation and the
     * landing page's dark mode.
     */
    private final int downloadAppConfirmPolicy;
    private final String customUserId;
    private final boolean lpDarkMode;
    private final String subChannelId;

    private CPUAdRequest(Builder builder) {
        downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
        customUserId = builder.customUserId;
        lpDarkMode = builder.lpDarkMode;
        subChannelId = builder.subChannelId;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public String getSubChannelId() {
        return subChannelId;
    }

    public static class Builder {
        private int downloadAppConfirmPolicy;
        private String customUserId;
        private boolean lpDarkMode;
        private String subChannelId;

        public Builder setDownloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public Builder setCustomUserId(String customUserId) {
            this.customUserId = customUserId;
            return this;
        }

        public Builder setLpDarkMode(boolean lpDarkMode) {
            this.lpDarkMode = lpDarkMode;
            return this;
        }

        public Builder setSubChannelId(String subChannelId) {
            this.subChannelId = subChannelId;
            return this;
        }

        public CPUAdRequest build() {
            return new CPUAdRequest(this);
        }
    }
}
