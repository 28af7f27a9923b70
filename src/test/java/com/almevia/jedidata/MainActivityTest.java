/*
 * Tests the demo activity's button. The first tap must send one activate log, one platform login
 * log, and an IP lookup that sets JediData.ip. The second tap must show the looked-up address in a
 * toast and send a login log carrying the init values, the device fields, a timestamp in seconds
 * and the address as the log group's source. At the end, every track post still waiting must be a
 * login, which shows that activate was sent only once.
 */
package com.almevia.jedidata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.almevia.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = new LocalServer();
        server.answer("/api.ipify.org", 200, "198.51.100.7");
        // JediData.ip is static and outlives a single test, so it is reset here to force the first
        // tap to look the address up again.
        JediData.ip = "0.0.0.0"; // as in a new process
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The log that the log service got under this topic (the stand-in posts JSON). */
    static JSONObject takeLog(LocalServer server, String store, String topic) throws Exception {
        // Matches the destination host and log store in the path, and the topic inside the JSON
        // body. take waits until such a request arrives.
        LocalServer.Request request = server.take(r -> r.path.contains(store + "/logstores/logs-ol/track")
                && r.body.contains("\"__topic__\":\"" + topic + "\""));
        // The body is a log group. Only its first log is returned, with the group's source copied
        // in so that tests can check the sender address.
        JSONObject group = new JSONObject(request.body);
        JSONObject log = group.getJSONArray("__logs__").getJSONObject(0);
        log.put("__source__", group.getString("__source__"));
        return log;
    }

    @Test
    public void tapActivatesOnceLogsTheLoginAndShowsTheLookedUpIp() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Button button = activity.findViewById(R.id.btn_test);
        assertEquals("Test", button.getText().toString());
        System.out.println("MainActivity shows the button: " + button.getText());

        button.performClick();
        JSONObject activate = takeLog(server, "jedi-logs.cn-hangzhou.log.aliyuncs.com", "activate");
        assertEquals("US", activate.getString("area"));
        takeLog(server, "jedi-logs.cn-hangzhou.log.aliyuncs.com", "loginPlat");
        // The lookup answers on another thread, so the test waits until the static field changes
        // before tapping again.
        LocalServer.await(() -> "198.51.100.7".equals(JediData.ip));

        button.performClick();
        assertEquals("198.51.100.7", ShadowToast.getTextOfLatestToast());
        System.out.println("After a tap the toast shows: " + ShadowToast.getTextOfLatestToast());
        JSONObject login = takeLog(server, "jedi-logs.cn-hangzhou.log.aliyuncs.com", "loginPlat");
        assertEquals("1234", login.getString("account"));
        assertEquals("CN-ptest", login.getString("appId"));
        assertEquals("iptest", login.getString("channelId"));
        assertEquals("com.almevia.jedidata", login.getString("packageName"));
        assertEquals("198.51.100.7", login.getString("__source__"));
        assertNotNull(login.getString("deviceId"));
        assertNotNull(login.getString("deviceName"));
        assertNotNull(login.getString("os"));
        long ts = Long.parseLong(login.getString("ts"));
        // The timestamp is in seconds, and five seconds of drift are allowed.
        assertEquals(System.currentTimeMillis() / 1000, ts, 5);
        Thread.sleep(200);
        // Anything still waiting after the pause must be a login. A second activate here would
        // fail the topic check.
        while (server.count(r -> r.path.endsWith("/track")) > 0) {
            assertEquals("loginPlat", new JSONObject(server.take("/track").body).getString("__topic__"));
        }
    }
}
