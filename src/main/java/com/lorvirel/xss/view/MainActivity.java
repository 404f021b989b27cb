package com.lorvirel.xss.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.lorvirel.xss.config.AppConfig;
import com.lorvirel.xss.manager.AdSdkManager;
import com.lorvirel.xss.view.custom.CustomApplication;
import com.lorvirel.xss.view.fragment.HomeFragment;
import com.lorvirel.xss.view.fragment.HomeSdkFragment;
import com.lorvirel.xss.view.fragment.SVideoSdkFragment;
import com.lorvirel.xss.view.fragment.TaskFragment;
import com.lorvirel.xss.view.fragment.VideoFragment;
import com.wlj.wukong.R;

/**
 * The main screen: a bottom bar of tabs (0 home, 1 video, 2 task), each showing its fragment.
 */
public class MainActivity extends FragmentActivity {

    /**
     * The live main screen for the static methods; while it is null, openTask and switchSubTab
     * only store their values and switchTab does nothing.
     */
    private static MainActivity instance;
    /** The page main tab 1 shows: 0 short video (SVideoSdkFragment), 1 mini video (VideoFragment). */
    private static int videoPage = 0;

    /**
     * One fragment per tab, made the first time the tab is shown; null until then.
     */
    private final Fragment[] tabs = new Fragment[3];
    private TextView[] tabViews;
    /**
     * -1 until a tab has been shown.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabViews = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_video), findViewById(R.id.tab_task)};
        for (int i = 0; i < tabViews.length; i++) {
            // A copy for the lambda, since i itself is not effectively final.
            int index = i;
            tabViews[i].setOnClickListener(v -> showTab(index));
        }
        instance = this;
        // The first tab and the ad preload read the remote settings: they wait for them.
        ((CustomApplication) getApplication()).afterSettings(() -> {
            // The settings can arrive after this screen is gone.
            if (isDestroyed()) return;
            // A tab that was already shown by a tap or by switchTab is kept.
            if (currentTab < 0) showTab(0);
            AdSdkManager.preload2(this);
        });
    }

    @Override
    protected void onDestroy() {
        // A newer MainActivity may already hold the field, so only this screen's own reference is
        // cleared.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Opens a task: the task tab shows next with AppConfig.openTaskId set to it (an existing tab reads it on a new onResume). */
    public static void openTask(int taskId) {
        AppConfig.openTaskId = taskId;
        // Checked before switchTab, because switchTab creates a missing tab. A new fragment gets
        // its own first onResume, so only an existing one is resumed here.
        boolean created = instance != null && instance.tabs[2] != null;
        switchTab(2);
        if (created) instance.tabs[2].onResume();
    }

    /** Shows a main tab: 0 home, 1 video, 2 task. */
    public static void switchTab(int index) {
        if (instance != null) {
            instance.showTab(index);
        }
    }

    /** Shows main tab 1 with the given video page; the tab's fragment is replaced when the page changes. */
    public static void switchSubTab(int page) {
        // Stored even without a screen, so the next tab 1 that is made uses it.
        boolean changed = page != videoPage;
        videoPage = page;
        if (instance == null) {
            return;
        }
        if (changed && instance.tabs[1] != null) {
            // The old page is dropped so that showTab builds the new one through createTab.
            instance.getSupportFragmentManager().beginTransaction().remove(instance.tabs[1]).commitAllowingStateLoss();
            instance.tabs[1] = null;
        }
        instance.showTab(1);
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void showTab(int index) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == index);
        }
        // Hiding the old tab and adding or showing the new one go in one transaction.
        // commitAllowingStateLoss does not throw when the state was already saved.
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
        if (index == 0) {
            // Read only when the tab is first made. Changing homeSdk later leaves an existing tab
            // as it is.
            return AppConfig.homeSdk ? new HomeSdkFragment() : new HomeFragment();
        }
        if (index == 1) {
            return videoPage == 1 ? new VideoFragment() : new SVideoSdkFragment();
        }
        if (index == 2) {
            return new TaskFragment();
        }
        return null;
    }
}
