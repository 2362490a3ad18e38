/*
 * Stand-in for the SMS code service, written for this project. A code is asked of the server
 * replacement, which prints it (the SMS the user reads) and checks it when the app registers.
 * The server is the app's, at the setting "kkhere.server.url".
 */
package cn.smssdk;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterAllEventHandler() {
        handlers.clear();
    }

    /**
     * Asks for a code on a thread of its own; the handlers hear the outcome there.
     */
    public static void getVerificationCode(final String country, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = RESULT_ERROR;
                Object data;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("kkhere.server.url", "http://localhost:8090/") + "sms/SendCode.php?country="
                            + URLEncoder.encode(country, "UTF-8") + "&phone=" + URLEncoder.encode(phone, "UTF-8")).openConnection();
                    InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        body.write(buf, 0, n);
                    }
                    JSONObject answer = JSON.parseObject(body.toString("UTF-8"));
                    if (answer.getIntValue("status") == 1) {
                        result = RESULT_COMPLETE;
                        data = null;
                    } else {
                        data = new Throwable(answer.getString("msg"));
                    }
                } catch (Exception e) {
                    data = e;
                }
                List<EventHandler> copy;
                synchronized (SMSSDK.class) {
                    copy = new ArrayList<>(handlers);
                }
                for (EventHandler handler : copy) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }).start();
    }
}
