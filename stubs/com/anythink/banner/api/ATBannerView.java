// Stand-in for the AnyThink banner SDK (com.anythink.banner.api): the app only declares a field of
// this type and destroys it if set; it is never assigned. No network, no real ad.
package com.anythink.banner.api;

public class ATBannerView {
    /**
     * Empty here, while the real destroy() releases the banner.
     */
    public void destroy() {
    }
}
