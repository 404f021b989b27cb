// Stand-in for the ByteDance DP short-video content SDK (com.bytedance.sdk.dp): no network, no real content.
package com.bytedance.sdk.dp;

import android.support.v4.app.Fragment;

public interface IDPWidget {
    Fragment getFragment();

    void destroy();
}
