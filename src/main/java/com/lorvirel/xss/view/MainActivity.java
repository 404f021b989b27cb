package com.lorvirel.xss.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.lorvirel.xss.manager.AdSdkManager;
import com.wlj.wukong.R;

/**
 * The main screen: a bottom bar of tabs (0 home, 1 video, 2 task), each showing its fragment.
 */
public class MainActivity extends FragmentActivity {

    private static MainActivity instance;
    /** The page the video tab shows: set by switchSubTab, read by the video tab's fragments. */
    public static int videoPage = 0;

    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabViews;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_video), findViewById(R.id.tab_task)};
        for (int i = 0; i < tabViews.length; i++) {
            int index = i;
            tabViews[i].setOnClickListener(v -> showTab(index));
        }
        instance = this;
        showTab(0);
        AdSdkManager.preload2(this);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Shows a main tab: 0 home, 1 video, 2 task. */
    public static void switchTab(int index) {
        if (instance != null) {
            instance.showTab(index);
        }
    }

    /** Shows a page of the video tab: remembers it, then shows main tab 1. */
    public static void switchSubTab(int page) {
        videoPage = page;
        switchTab(1);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void showTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0 && tabs[currentTab] != null) {
            transaction.hide(tabs[currentTab]);
        }
        if (tabs[index] == null) {
            tabs[index] = createTab(index);
            if (tabs[index] != null) {
                transaction.add(R.id.main_content, tabs[index]);
            }
        } else {
            transaction.show(tabs[index]);
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    // Each tab's fragment joins here when it comes into the build.
    private Fragment createTab(int index) {
        return null;
    }
}
