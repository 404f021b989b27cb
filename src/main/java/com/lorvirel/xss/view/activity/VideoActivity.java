package com.lorvirel.xss.view.activity;

import android.os.Bundle;
import android.view.View;

import com.lorvirel.xss.http.HttpRequest;
import com.lorvirel.xss.view.BaseActivity;
import com.wlj.wukong.R;

/**
 * The watch-videos task page (task 22). Unless the boolean extra "isfinsh" says the task is already
 * done, it asks the server for the task's progress; VideoTaskCallback shows it, or marks the task
 * completed.
 */
public class VideoActivity extends BaseActivity {

    /** Set by VideoTaskCallback when the server's count has reached its max. */
    boolean taskCompleted = false;

    @Override
    protected void onLoadContentView() {
        setContentView(R.layout.task_page);
    }

    @Override
    protected void onLoad(Bundle savedInstanceState) {
        setText(R.id.task_page_title, getString(R.string.task_page_video));
        findViewById(R.id.task_page_back).setOnClickListener(v -> finish());
        // The extra's key is spelled isfinsh and must match the sender's. Without the extra,
        // progress is requested.
        if (!getIntent().getBooleanExtra("isfinsh", false)) {
            // The progress text is shown only when a request is made.
            findViewById(R.id.pro_rw_text).setVisibility(View.VISIBLE);
            new Task(this).run();
        }
    }

    /** The progress request of the task; host is the page the reply is shown on. */
    static class Task {
        final VideoActivity host;

        Task(VideoActivity host) {
            this.host = host;
        }

        void run() {
            // A GET with no body. The callback gets the Task as well as the page.
            new HttpRequest(host, new VideoTaskCallback(this, host), "GET").execute("https://task-api.example/api/v2/video/task", null);
        }
    }
}
