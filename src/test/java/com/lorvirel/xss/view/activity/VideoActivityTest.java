/*
 * Tests the watch-videos task page against a fresh ApiServer for each test, with
 * AppConfig.serverHost pointed at it. The page is opened with isfinsh false, and the test waits
 * for its progress text. The test then watches 20 videos directly through the server's coin
 * endpoint: each call fetches a ticket, and a second call redeems it. A page opened afterwards
 * must report the task completed and clear the progress text.
 */
package com.lorvirel.xss.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lorvirel.xss.config.AppConfig;
import com.wlj.wukong.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The watch-videos task page that the task tab's task 22 opens. */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {
    private ApiServer server;

    @Before
    public void setUp() {
        server = ApiServer.start();
        // The app's requests go to this test's server only because of this assignment.
        AppConfig.serverHost = server.baseUrl();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clears the host, so nothing later reaches the stopped server.
        AppConfig.serverHost = "";
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 500 turns of 20 ms, about 10 s. Each turn idles the main looper, so
        // replies posted from worker threads get handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition met on the last turn passes and a
        // timeout fails with a message.
        assertTrue("timed out", done.getAsBoolean());
    }

    private String get(String path) throws Exception {
        // try-with-resources closes the stream; the whole body is read as UTF-8.
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private VideoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("isfinsh", false);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void showsProgressUntilTheVideosAreWatched() throws Exception {
        VideoActivity page = open();
        // The progress text reads: watch 20 to finish the task, 0 watched so far.
        waitFor(() -> "看20个可完成任务，已看0个，加油！".equals(((TextView) page.findViewById(R.id.pro_rw_text)).getText().toString()));
        assertFalse(page.taskCompleted);
        for (int i = 0; i < 20; i++) {
            // The greedy pattern keeps only the ticket value from the JSON body. If there is no
            // ticket, replaceAll leaves the body unchanged.
            String ticket = get("/api/v2/video/coin").replaceAll(".*\"ticket\":\"([^\"]+)\".*", "$1");
            get("/api/v2/video/coin?ticket=" + ticket);
        }
        // A second page is opened because the progress is checked only on a fresh load.
        VideoActivity done = open();
        waitFor(() -> done.taskCompleted);
        assertEquals("", ((TextView) done.findViewById(R.id.pro_rw_text)).getText().toString());
    }
}
