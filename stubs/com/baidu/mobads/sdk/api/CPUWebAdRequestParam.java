// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

public class CPUWebAdRequestParam {
    /**
     * lpFontSize, lpDarkMode and subChannelId are kept but never read in this stub; only
     * customUserId has a getter. The real SDK applies the font size and dark mode to the landing
     * page it opens.
     */
    private final CpuLpFontSize lpFontSize;
    private final boolean lpDarkMode;
    private final String subChannelId;
    private final String customUserId;

    private CPUWebAdRequestParam(Builder builder) {
        lpFontSize = builder.lpFontSize;
        lpDarkMode = builder.lpDarkMode;
        subChannelId = builder.subChannelId;
        customUserId = builder.customUserId;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public static class Builder {
        private CpuLpFontSize lpFontSize = CpuLpFontSize.REGULAR;
        private boolean lpDarkMode;
        private String subChannelId;
        private String customUserId;

        public Builder setLpFontSize(CpuLpFontSize lpFontSize) {
            this.lpFontSize = lpFontSize;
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

        public Builder setCustomUserId(String customUserId) {
            this.customUserId = customUserId;
            return this;
        }

        public CPUWebAdRequestParam build() {
            return new CPUWebAdRequestParam(this);
        }
    }
}
