/*
 * Tests JediData's logs end to end. Each test calls init with an app id, a channel and a flag that
 * selects the log destination, then fires events and reads the posted log from the LocalServer
 * with takeLog. The checks cover which destination host receives a charge and whether it has a
 * currency, how the role events fill in area, how the push and advertising ids appear in later
 * logs, the extra fields for particular app ids, and the error report sent when init fails. Every
 * test gets a fresh server, and the IP lookup host always answers with a fixed address.
 */
package com.almevia.jedidata;

import static com.almevia.jedidata.MainActivityTest.takeLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.almevia.LocalServer;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JediDataTest {
    private static final String CN = "jedi-logs.cn-hangzhou.log.aliyuncs.com";
    private LocalServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.answer("/api.ipify.org", 200, "198.51.100.7");
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void abroadChargeGoesToTheHwDestinationWithCurrencyAndExtras() throws Exception {
        // With the last argument true, the charge goes to the host asserted below rather than to
        // CN.
        JediData.init(activity, "CN-ptest", "iptest", true);
        // The last argument is a JSON object string, and its keys are copied into the charge log
        // next to the fixed fields.
        JediData.JediDataCharge("s1", "r1", "10", "o1", "499", "gem", "60", "2", "USD",
                "{\"vip\":\"9\",\"channel\":\"gp\"}");
        JSONObject charge = takeLog(server, "jedi-logs-os.us-west-1.log.aliyuncs.com", "charge");
        assertEquals("USD", charge.getString("currency"));
        assertEquals("o1", charge.getString("orderId"));
        assertEquals("9", charge.getString("vip"));
        assertEquals("gp", charge.getString("channel"));
    }

    @Test
    public void domesticChargeHasNoCurrencyAndInvalidExtrasPostNothing() throws Exception {
        JediData.init(activity, "CN-ptest", "iptest", false);
        // Extras that are not JSON post nothing for this order. The "{}" call that follows posts
        // normally, which the checks below rely on.
        JediData.JediDataCharge("s1", "r1", "10", "o1", "499", "gem", "60", "2", "USD", "not json");
        JediData.JediDataCharge("s1", "r1", "10", "o2", "499", "gem", "60", "2", "USD", "{}");
        JSONObject charge = takeLog(server, CN, "charge");
        assertEquals("o2", charge.getString("orderId"));
        assertFalse(charge.has("currency"));
        // The pause gives a post for the first charge time to arrive. The count of zero that
        // follows then shows that none was sent.
        Thread.sleep(200);
        assertEquals(0, server.count(r -> r.body.contains("\"__topic__\":\"charge\"")));
    }

    @Test
    public void roleEventsCarryTheGivenAreaOrTheLocales() throws Exception {
        JediData.init(activity, "CN-ptest", "iptest", false);
        // No area is given here, so the log falls back to the locale country, which is "US" under
        // this runner.
        JediData.JediDataUpdateLevel("acc", "s1", "r1", "5");
        JediData.JediDataCreateRole("acc", "s1", "r1", "1", "TW");
        JediData.JediDataEnterGame("acc", "s1", "r1", "5", "3", "hero");
        JSONObject levelUp = takeLog(server, CN, "levelUp");
        assertEquals("US", levelUp.getString("area"));
        assertEquals("5", levelUp.getString("level"));
        assertEquals("TW", takeLog(server, CN, "createRole").getString("area"));
        JSONObject enterGame = takeLog(server, CN, "enterGame");
        assertEquals("hero", enterGame.getString("roleName"));
        assertEquals("3", enterGame.getString("vip"));
        assertEquals("US", enterGame.getString("area"));
    }

    @Test
    public void idsShowUpInLaterLogs() throws Exception {
        JediData.init(activity, "CN-ptest", "iptest", false);
        JediData.setPushId("push-1");
        JediData.setDeviceADID("adid-1");
        // A second ADID does not replace the first, as the "adid-1" checks below show.
        JediData.setDeviceADID("adid-2");
        JediData.JediDataPlatformLogin("u1");
        JSONObject login = takeLog(server, CN, "loginPlat");
        assertEquals("push-1", login.getString("pushId"));
        assertEquals("adid-1", login.getString("adid"));
        // For this app id, the device id stays the device's own value and is not the ADID.
        assertNotEquals("adid-1", login.getString("deviceId"));
        assertFalse(login.has("planId"));

        // For each of these app ids, both deviceId and imei carry the ADID.
        for (String appId : new String[] {"TW-p24", "HW-p21", "HW-dm", "HW-zstf"}) {
            JediData.init(activity, appId, "iptest", false);
            JediData.JediDataPlatformLogin("u1");
            login = takeLog(server, CN, "loginPlat");
            assertEquals("adid-1", login.getString("deviceId"));
            assertEquals("adid-1", login.getString("imei"));
        }

        // This app id also adds planId and adChannel fields to the login log.
        JediData.init(activity, "CN-p20n", "iptest", false);
        JediData.JediDataPlatformLogin("u1");
        login = takeLog(server, CN, "loginPlat");
        assertEquals("1", login.getString("planId"));
        assertEquals("demo", login.getString("adChannel"));
    }

    @Test
    public void failedInitSendsAnErrorReport() throws Exception {
        // A null activity makes JediDataParams.init throw. The failure is then reported by a GET
        // whose decoded query starts with the package name and names the failing method.
        JediData.initParams(null, "CN-ptest", "iptest", CN, "jedi-logs");
        LocalServer.Request report = server.take("errors.example/pay/data_error.php");
        String query = URLDecoder.decode(report.query, "UTF-8");
        assertTrue(query.startsWith("packageName="));
        assertTrue(query.contains("&error=com.almevia.jedidata.JediDataParams.init("));
    }
}
