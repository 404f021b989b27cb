// Stand-in for the Baidu Mobads SDK (com.baidu.mobads.sdk.api): no network, no real ad or content.
package com.baidu.mobads.sdk.api;

public enum CpuLpFontSize {
    /**
     * Only one size exists here, unlike the real enum.
     */
    REGULAR
}
