/*
 * Runs as a fire-and-forget upload task: the constructor stores the target URL and payload, and
 * run makes one blocking request on whatever thread calls it, with no retry, ignoring the response
 * body and discarding any exception.
 */
package com.ishumei.sdk.captcha.d;

import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the text form of data to url as a raw byte body, on the thread that runs it.
 */
public class c implements Runnable {
    private final a data;

    private final String url;

    public c(String url, a data) {
        this.data = data;
        this.url = url;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            URL realUrl = new URL(url);
            connection =  (HttpURLConnection) realUrl.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/octet-stream");

            connection.setDoOutput(true);

            // 获取输出流、并传入提交参数值
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            // writeBytes keeps only the low eight bits of each char, so characters outside Latin-1
            // in the text are not sent as UTF-8.
            out.writeBytes(data.toString());
            out.flush();
            out.close();

            //获取服务端返回，必须调用否则请求不工作
            connection.getResponseCode();
        } catch (Exception e) {
        } finally {
            // connection stays null if the URL is malformed or openConnection throws, so
            // disconnect is only tried once a connection object exists.
            if (connection != null) {
                try {
                    //关闭连接
                    connection.disconnect();
                } catch (Exception ee) {
                }
            }
        }
    }
}
