package com.lorvirel.xss.view.activity;

import android.os.Bundle;
import android.util.ArrayMap;

import com.lorvirel.xss.http.HttpCallback;
import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.view.BaseActivity;
import com.lorvirel.xss.view.dialog.RewardDialog;
import com.wlj.wukong.R;

/**
 * The sign-in screen, opened from the home tab's shortcut and sign-in prompt and from the task and
 * withdrawal screens. Its button signs in for the day (task 10); the result is OK once signed in.
 */
public class QianDaoActivity extends BaseActivity {

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.activity_qiandao);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        findViewById(R.id.qiandao_back).setOnClickListener(v -> finish());
        findViewById(R.id.qiandao_sign).setOnClickListener(v -> signIn());
    }

    /** The day's sign-in, claimed as task 10 like the task rows; a second one gets the server's message. */
    private void signIn() {
        // The form body id=10 names the task on the shared completion endpoint.
        new HttpRequest(this, new HttpCallback() {
            @Override
            public void onSuccess(ArrayMap<String, Object> res) {
                // Set before the dialog, so the caller sees OK even if the user leaves while the
                // dialog is showing.
                setResult(RESULT_OK);
                // The dialog takes double, coin, coupon and ticket from the reply; the fourth
                // argument is always 0 here.
                RewardDialog.getInstance().show(mContext, parseint(res.get("double")), parseint(res.get("coin")),
                        0, parseint(res.get("coupon")), tostring(res.get("ticket")), "签到成功", null);
            }
        }).execute("https://task-api.example/api/v2/zhuan/done", "id=10");
    }
}
