/*
 * Robolectric tests for the utilities. ExcelManager reads a workbook built in memory with jxl, and
 * HttpHelper.doPostAsyn posts forms to a local server that answers one request with 200 and
 * another with 500. A further test checks how getRequestSign and strToMD5 hash. HttpHelper.init
 * with a started activity comes before the asynchronous posts, whose callbacks are recorded into a
 * list.
 */
package com.almevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.almevia.LocalServer;
import com.almevia.jedidata.MainActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void excelManagerReadsTheProductSheet() throws Exception {
        ByteArrayOutputStream xls = new ByteArrayOutputStream();
        WritableWorkbook workbook = Workbook.createWorkbook(xls);
        // An unrelated sheet sits at index 0, ahead of p16google, and the asserts only check rows
        // from p16google.
        workbook.createSheet("other", 0).addCell(new Label(0, 1, "not a product"));
        WritableSheet sheet = workbook.createSheet("p16google", 1);
        // A header row is followed by two products. Every cell is a text label, so the numbers
        // such as 499 arrive as strings.
        String[][] rows = {{"googleId", "gameId", "fixPrice", "goldNum", "originalPrice"},
                {"gem_60", "1", "499", "60", "999"}, {"pack_a", "2", "1999", "300", "2999"}};
        for (int row = 0; row < rows.length; row++) {
            for (int column = 0; column < 5; column++) {
                sheet.addCell(new Label(column, row, rows[row][column]));
            }
        }
        workbook.write();
        workbook.close();

        HashMap<?, ?> map = ExcelManager.getInstance().dealExcelFile(new ByteArrayInputStream(xls.toByteArray()));
        // The test expects gem_60 under the key "1_60" and pack_a under "2_0". The product map is
        // keyed by googleId.
        assertEquals(60, ((ProductInfoBean) map.get("1_60")).getGoldNum());
        assertEquals("pack_a", ((ProductInfoBean) map.get("2_0")).getGoogleId());
        assertEquals(1999, ExcelManager.getInstance().getProductMap().get("pack_a").getFixPrice());
        // fixPrice 499 comes back as "4.99", and an id missing from the sheet gives "0".
        assertEquals("4.99", ExcelManager.getInstance().getUSDPrice("gem_60"));
        assertEquals("0", ExcelManager.getInstance().getUSDPrice("unknown"));
    }

    @Test
    public void doPostAsynPostsTheFormAndAnswersEachCallerOnTheUiThread() throws Exception {
        LocalServer server = new LocalServer();
        server.answer("/ok", 200, "thanks");
        server.answer("/broken", 500, "");
        // "K" becomes the base sign, and the activity gives HttpHelper its context.
        HttpHelper.init(Robolectric.setupActivity(MainActivity.class), "K");
        List<String> answers = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("order", "o1");
        Map<String, String> header = new HashMap<>();
        header.put("X-Sign", "abc");
        HttpHelper.doPostAsyn(server.url("/ok"), header, params, recorder("ok ", answers));
        // Both posts are in flight at once. /broken answers 500, which must reach onError as
        // "response error: 500".
        HttpHelper.doPostAsyn(server.url("/broken"), null, params, recorder("broken ", answers));
        LocalServer.Request request = server.take("/ok");
        assertEquals("order=o1", request.body);
        // The request's header map holds the sent X-Sign under the key X-sign.
        assertEquals("abc", request.headers.get("X-sign").get(0));
        // The two callbacks arrive asynchronously in either order, so the checks use contains.
        LocalServer.await(() -> answers.size() == 2);
        assertTrue(answers.contains("ok thanks"));
        assertTrue(answers.contains("broken response error: 500"));
        server.stop();
    }

    private static HttpRequestCallback recorder(String name, List<String> answers) {
        return new HttpRequestCallback() {
            @Override
            public void onSuccess(String result) {
                // Success callbacks must run on the main looper. onError is not checked for its
                // thread.
                assertTrue(Looper.getMainLooper().isCurrentThread());
                answers.add(name + result);
            }

            @Override
            public void onError(String e) {
                answers.add(name + e);
            }
        };
    }

    @Test
    public void requestSignHashesTheSortedPairsAndBaseSign() {
        // BaseSign is static and is set directly, without init.
        HttpHelper.BaseSign = "K";
        HashMap<String, String> params = new HashMap<>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("B", "3");
        // Keys are sorted by character code, so uppercase B comes before a and b. The pairs are
        // joined with "&" and the base sign is appended with no separator: "B=3&a=1&b=2" + "K".
        assertEquals(HttpHelper.strToMD5("B=3&a=1&b=2K"), HttpHelper.getRequestSign(params));
        // This is the same value that LoginTest expects as the posted password.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", HttpHelper.strToMD5("secret"));
    }
}
