/*
 * Tests TipsDialog, a message screen run as an activity. The first test opens it through
 * BaseActivity.showCustomTipsDialog and checks the title, the message and the dimmed background.
 * It also checks that back is ignored and that the ok button closes the screen. The second test
 * starts the screen with a message but no title, and checks the default title and the close cross.
 */
package com.lorvirel.xss.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TipsDialogTest {

    private static TipsDialog open(Intent intent) {
        return Robolectric.buildActivity(TipsDialog.class, intent).setup().get();
    }

    private static String text(TipsDialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void customTipsShowTitleAndMessageAndCloseOnOk() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The tip is shown by starting a TipsDialog activity; the started Intent is replayed so
        // its extras reach the screen.
        host.showCustomTipsDialog("提现失败", "金币不足");
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(TipsDialog.class.getName(), started.getComponent().getClassName());

        TipsDialog d = open(started);
        assertEquals("提现失败", text(d, R.id.title));
        assertEquals("金币不足", text(d, R.id.message));
        // 0x99000000 is black at alpha 0x99, which is 153 out of 255, or about 60 %.
        assertEquals(0x99000000, ((ColorDrawable) d.findViewById(R.id.bg).getBackground()).getColor());

        // Back is ignored; only the buttons finish the screen.
        d.onBackPressed();
        assertFalse(d.isFinishing());
        d.findViewById(R.id.ok).performClick();
        assertTrue(d.isFinishing());
    }

    @Test
    public void withoutTitleTheDefaultStaysAndTheCrossCloses() {
        // With only a message extra, the title keeps its default text, 提示.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TipsDialog.class).putExtra("message", "请明天再来");
        TipsDialog d = open(intent);
        assertEquals("提示", text(d, R.id.title));
        assertEquals("请明天再来", text(d, R.id.message));

        d.findViewById(R.id.channel).performClick();
        assertTrue(d.isFinishing());
    }
}
