// Stand-in for the ByteDance DP short-video content SDK (com.bytedance.sdk.dp): no network, no real content.
package com.bytedance.sdk.dp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The draw feed: a fragment whose view is a plain text naming the channel type. */
class StandInDrawWidget implements IDPWidget {
    private DrawFragment fragment;

    StandInDrawWidget(DPWidgetDrawParams params) {
        fragment = new DrawFragment();
        Bundle args = new Bundle();
        args.putInt("channelType", params != null ? params.drawChannelType : 0);
        fragment.setArguments(args);
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public void destroy() {
        fragment = null;
    }

    public static class DrawFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            int channelType = getArguments() != null ? getArguments().getInt("channelType") : 0;
            view.setText("短视频内容（替身） 频道类型" + channelType);
            view.setGravity(Gravity.CENTER);
            return view;
        }
    }
}
