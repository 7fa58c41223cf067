/*
 * Downloads the remote config text on a background thread. It hands the text to the caller's
 * Handler as a message with what = 2 and the text in obj, so the receiving code runs on the
 * Handler's thread. No message is sent if the download fails or gives empty text; an IOException
 * is only logged.
 */
package com.example.hss2fpv.email;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ConnectionUtils {

    private final static String CONFIG_URL = "https://config.example/app/config.txt";

    /**
     * Returns at once. The result arrives later through the handler, or not at all.
     */
    public static void updateConfig(final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // try-with-resources closes the response stream on exit, after errors as well.
                try (InputStream is = new URL(CONFIG_URL).openConnection().getInputStream()) {
                    InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);//设置字符编码
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String text = null;
                    // readLine drops the line breaks, so the joined text has none. A multi-line
                    // JSON stays valid because newlines between its tokens are only whitespace.
                    while ((text = bufferedReader.readLine()) != null) {
                        stringBuilder.append(text);
                    }
                    text = stringBuilder.toString();
                    LogUtils.i(text);
                    if (!ObjectUtils.isEmpty(text)) {
                        Message msg = new Message();
                        msg.obj = text;
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }
                } catch (IOException e) {
                    LogUtils.i(e);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
