/*
 * Eagerly created singleton that holds fixed price tables and product ID lists and merges them
 * with the prices in priceMap into one JSON string. processPriceResult builds a product ID for
 * each table row, reads its price from priceMap and writes the row plus that price. The string is
 * kept in priceResult, which getPriceResult returns and which stays null until a build succeeds.
 */
package com.almevia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePriceHelper {
    private static GooglePriceHelper sInstance = new GooglePriceHelper();

    private int requestIndex = 0;
    private String priceResult = null;
    /**
     * Price strings keyed by product ID, such as "yuanbao_300" or "libao_201"; an ID with no entry
     * gives a null element in its row.
     */
    private HashMap<String, String> priceMap = new HashMap<>();


    /**
     * Rows of [price, type, amount]; the amount forms the product ID, so {599, 2, 300} maps to
     * "yuanbao_300".
     */
    double[][] yuanBaoPrice = {{599, 2, 300}, {9999, 1, 5000}, {5999, 1, 3000}, {1999, 1, 1000}, {999, 1, 500},
            {199, 1, 100},};


    /**
     * Rows of [price, id, amount, originalPrice]; the id forms the product ID, so {99, 201, 50,
     * 2999} maps to "libao_201".
     */
    double[][] giftPrice = {{99, 201, 50, 2999}, {599, 202, 300, 2559}, {2999, 203, 1500, 7999}, {2999, 204, 1500, 7999},
            {3999, 205, 2000, 11999}, {3999, 206, 2000, 11999,}, {599, 207, 300, 3999}, {1999, 208, 1000, 15999},
            {99, 209, 50, 2399}, {99, 210, 50, 2399}, {99, 211, 50, 2399}, {599, 212, 300, 3599}, {599, 213, 300, 3599},
            {599, 214, 300, 5999}, {599, 215, 300, 1499}, {99, 216, 50, 4139}, {599, 217, 300, 4199}, {1999, 218, 1000, 7999},
            {599, 219, 300, 2999}, {99, 220, 50, 719}, {1999, 221, 1000, 5999}, {2999, 222, 1500, 9999}, {2999, 223, 1500, 9999},
            {2999, 224, 1500, 9999}, {2999, 225, 1500, 9999}, {3999, 226, 2000, 15999}};

    /**
     * Together the two lists name the six yuanbao IDs and every libao ID from 201 to 226: 18 in
     * this list and 14 in the next.
     */
    public ArrayList<String> listProduct1 = new ArrayList<>(Arrays.asList("yuanbao_300", "yuanbao_5000",
            "yuanbao_3000", "yuanbao_1000", "yuanbao_500", "yuanbao_100", "libao_201", "libao_202", "libao_203",
            "libao_204", "libao_205", "libao_206", "libao_207", "libao_208", "libao_209", "libao_210", "libao_211",
            "libao_212"));

    public ArrayList<String> listProduct2 = new ArrayList<>(Arrays.asList("libao_213", "libao_214",
            "libao_215", "libao_216", "libao_217", "libao_218", "libao_219", "libao_220", "libao_221",
            "libao_222", "libao_223", "libao_224", "libao_225", "libao_226"));

    public static GooglePriceHelper getInstance() {
        return sInstance;
    }

    private void processPriceResult() {
        try {
            JSONObject allPrice = new JSONObject();
            allPrice.put("tag", "$%.2f");
            JSONArray price = new JSONArray();
            for (double[] temp : yuanBaoPrice) {
                JSONArray item = new JSONArray();
                String productId = "yuanbao_" + String.valueOf((int) temp[2]);
                String realPrice = priceMap.get(productId);
                item.put(temp[0]);
                item.put(temp[1]);
                item.put(temp[2]);
                item.put(realPrice);
                price.put(item);
            }
            allPrice.put("price", price);
            allPrice.put("baseRatio", 100);

            JSONObject gift = new JSONObject();
            gift.put("type", 1);
            JSONArray giftArr = new JSONArray();
            for (double[] temp : giftPrice) {
                JSONArray item = new JSONArray();
                String productId = "libao_" + String.valueOf((int) temp[1]);
                String realPrice = priceMap.get(productId);
                item.put(temp[0]);
                // The gift id and amount are cast to int before being stored, while the other
                // table values go in as doubles.
                item.put((int) temp[1]);
                item.put((int) temp[2]);
                item.put(temp[3]);
                item.put(realPrice);
                giftArr.put(item);
            }
            gift.put("price", giftArr);
            allPrice.put("gift", gift);

            // A failure above leaves the previous result, or null, in place.
            priceResult = allPrice.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getPriceResult() {
        return priceResult;
    }
}
