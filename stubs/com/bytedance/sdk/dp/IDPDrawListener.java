// Stand-in for the ByteDance DP short-video content SDK (com.bytedance.sdk.dp): no network, no real content.
package com.bytedance.sdk.dp;

/** Listener of the draw feed; the app passes none. */
public abstract class IDPDrawListener {
}
