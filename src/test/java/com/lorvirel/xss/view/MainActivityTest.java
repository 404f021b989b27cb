/*
 * Checks that MainActivity opens on tab index 0 with the tab bar visible and the home tab
 * selected, and that the static switchTab moves both getCurrentTab and the selected tab view, here
 * to index 2.
 */
package com.lorvirel.xss.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorvirel.xss.ServerRule;
import com.wlj.wukong.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void startsOnHomeTabAndSwitchTabSelectsAnother() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServerRule.await(() -> activity.getCurrentTab() == 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_tabs).getVisibility());
        assertTrue(activity.findViewById(R.id.tab_home).isSelected());

        // switchTab is static, yet it acts on this activity at once, so the checks follow without
        // an await.
        MainActivity.switchTab(2);

        assertEquals(2, activity.getCurrentTab());
        assertTrue(activity.findViewById(R.id.tab_task).isSelected());
        assertTrue(!activity.findViewById(R.id.tab_home).isSelected());
    }
}
