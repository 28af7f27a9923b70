/*
 * Singleton that ties the GooglePay library to a product table and a verification server. init
 * records the activity, registers a listener with GooglePay and loads order_links.xls into
 * linksMap. Once the connection succeeds, every Google ID in that table is requested, and
 * leakOrderPurchase runs after the product info arrives. doGooglePay stores uid and serviceId and
 * starts a purchase for the matching table entry; onPaySuccess then runs checkOrder, which posts
 * the purchase to URL_CALLBACK and lets GooglePay handle it on an accepted code. getPriceInfo
 * turns the same table into a cached JSON price list, so it belongs after init.
 */
package com.almevia;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.gson.Gson;
import com.jedi.google.GooglePay;
import com.jedi.google.GooglePayListener;
import com.jedi.google.GoogleProductBean;
import com.almevia.utils.ExcelManager;
import com.almevia.utils.HttpHelper;
import com.almevia.utils.HttpRequestCallback;
import com.almevia.utils.ProductInfoBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHelper {
    private static final String TAG = "GooglePayHelper";

    private static GooglePayHelper instance;

    /**
     * Product table from the Excel asset; doGooglePay looks entries up by keys of the form
     * type_value, such as "1_600". It stays empty if the asset fails to load.
     */
    private HashMap<String, ProductInfoBean> linksMap = new HashMap<>();
    private Activity activity;

    private String URL_CALLBACK = "https://pay.example/p16pay/p16_googleplay_callback.php";

    /**
     * Cache for getPriceInfo; once non-empty it is returned unchanged, so later changes to
     * linksMap are not reflected.
     */
    private String PRICE_INFO = "";
    /**
     * Returned only when building the JSON throws. Gold rows are [price, gameId, goldNum] and gift
     * rows add originalPrice, the same shape getPriceInfo produces.
     */
    private static final String DefaultPriceInfo = "{\"tag\":\"${0}\",\"price\":[[599,2,30000],[9999,1,500000],[5999,1,300000],[1999,1,100000],[999,1,50000],[199,1,10000]],\"baseRatio\":100,\"gift\":{\"type\":1,\"price\":[[199,201,10000,2999],[499,202,25000,2559],[2199,203,110000,7999],[2199,204,110000,7999],[2999,205,150000,11999],[2999,206,150000,11999],[499,207,25000,3999],[1499,208,75000,15999],[199,209,10000,2399],[199,210,10000,2399],[199,211,10000,2399],[499,212,25000,3599],[499,213,25000,3599],[499,214,25000,5999],[499,215,25000,1499],[199,216,10000,4139],[499,217,25000,4199],[1499,218,75000,7999],[499,219,25000,2999],[199,220,10000,719],[1499,221,75000,5999],[2199,222,110000,9999],[2199,223,110000,9999],[2199,224,110000,9999],[2199,225,110000,9999],[2999,226,150000,15999]]}}";

    /**
     * Set by doGooglePay and read by checkOrder when a payment result arrives, so they hold
     * whatever the most recent doGooglePay call stored at that moment.
     */
    String uid = "";
    String serviceId = "";

    private GooglePayHelper() {
    }

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * inner check keeps two racing threads from each creating one.
     */
    public static GooglePayHelper getInstance() {
        if (instance == null) {
            synchronized (GooglePayHelper.class) {
                if (instance == null) {
                    instance = new GooglePayHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before the other methods: it sets the activity that getPackageName reads and fills
     * linksMap. The listener is handed to GooglePay.init, so its callbacks can start only after
     * that call.
     */
    public void init(Activity activity) {
        this.activity = activity;

        GooglePayListener googlePayListener = new GooglePayListener() {
            @Override
            public void connectionSuccess() {

                // A null argument makes getProductList request every Google ID in linksMap.
                getProductList(null);

            }

            @Override
            public void onProductsInfoSuccess(List<GoogleProductBean> aryProducts) {
                GooglePay.getInstance().leakOrderPurchase();
                // 用于查询漏单
            }

            @Override
            public void onPaySuccess(final String productId, String cpOrderId) {
                Log.d(TAG, "onPaySuccess");

                // Only productId arrives here; uid and serviceId come from the fields set by the
                // preceding doGooglePay.
                GooglePayHelper.this.checkOrder(productId);
                Log.d(TAG, "start check Order");
            }

            @Override
            public void onFailed(String productId, String code, String orderId) {
                Log.d(TAG, "onFailed: " + productId + "   " + code + " " + orderId);
            }

            @Override
            public void onHandlePurchaseSuccess(String purchaseToken) {

            }
        };

        //是否开启Log调试
        boolean isDug = false;
        GooglePay.getInstance().setDebug(isDug);
        // 初始化
        GooglePay.getInstance().init(activity, googlePayListener);

        HttpHelper.init(activity, "");

        try {
            // An IOException leaves linksMap as it was, empty on the first init, and
            // getProductList then only logs an error.
            InputStream fis = activity.getAssets().open("order_links.xls");
            linksMap = ExcelManager.getInstance().dealExcelFile(fis);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no IDs given, it collects the Google ID of every linksMap entry, in the map's iteration
     * order, and requests them all; an empty table only logs. IDs that are given are passed
     * through unchanged.
     */
    public void getProductList(String[] googlePayIds){
        if (googlePayIds == null || googlePayIds.length == 0){
            if (linksMap.size() > 0) {
                String[] excelIds = new String[linksMap.size()];

                int index = 0;
                Iterator it = linksMap.values().iterator();
                while (it.hasNext()) {
                    ProductInfoBean value = (ProductInfoBean) it.next();
                    excelIds[index] = value.getGoogleId();
                    index++;
                }
                //拉取谷歌产品
                GooglePay.getInstance().getAllGoogleProduceInfo(excelIds, true);
            } else {
                Log.d(TAG, "getProductList: local data file error!");
            }
        } else {
            GooglePay.getInstance().getAllGoogleProduceInfo(googlePayIds, true);
        }
    }

    /**
     * Builds the list from linksMap: gameId 1 or 2 gives a gold row [fixPrice, gameId, goldNum],
     * and any other gameId gives a gift row that also carries originalPrice, e.g. [199, 201,
     * 10000, 2999]. The result is cached even when linksMap was empty, leaving empty price arrays.
     */
    public String getPriceInfo() {

        if (!PRICE_INFO.isEmpty()) {
            return PRICE_INFO;
        }

        JSONObject allResult = new JSONObject();
        JSONArray gold = new JSONArray();
        JSONObject giftResult = new JSONObject();
        JSONArray gift = new JSONArray();

        Iterator<ProductInfoBean> values = linksMap.values().iterator();
        while (values.hasNext()) {
            ProductInfoBean bean = values.next();

            if (bean.getGameId() == 1 || bean.getGameId() == 2) {
                JSONArray goldPrice = new JSONArray();
                goldPrice.put(bean.getFixPrice());
                goldPrice.put(bean.getGameId());
                goldPrice.put(bean.getGoldNum());
                gold.put(goldPrice);
            } else {
                JSONArray giftPrice = new JSONArray();
                giftPrice.put(bean.getFixPrice());
                giftPrice.put(bean.getGameId());
                giftPrice.put(bean.getGoldNum());
                giftPrice.put(bean.getOriginalPrice());
                gift.put(giftPrice);
            }
        }

        try {
            giftResult.put("type", 1);
            giftResult.put("price", gift);

            allResult.put("tag", "${0}");
            allResult.put("price", gold);
            allResult.put("baseRatio", 100);
            allResult.put("gift", giftResult);

            PRICE_INFO = allResult.toString();
            return PRICE_INFO;
        } catch (JSONException e) {
            Log.d(TAG, "getPriceInfo: json error: " + e.getLocalizedMessage());
        }
        // Reached only when a put above throws JSONException.
        return DefaultPriceInfo;
    }

    /**
     * Every type other than 1 maps to a key ending in _0; type 1 scales the amount by 100, so type
     * 1 with amount "6" looks up "1_600". A non-numeric amount throws NumberFormatException, and
     * an unknown key starts no purchase and gives no callback.
     */
    public void doGooglePay(int type, String amount, String account_id, String service_id,
                            String developer) {
        uid = account_id;
        this.serviceId = service_id;

        String productId = type + "_" + 0;
        if (type == 1) {
            productId = type + "_" + (Integer.parseInt(amount) * 100);
        }

        if (linksMap.containsKey(productId)) {
            ProductInfoBean bean = linksMap.get(productId);
            // 此处cpOrderId需和充值成功回调中的obfuscatedProfileId(cpOrderId)一致
            GooglePay.getInstance().pay(account_id, bean.getGoogleId(), developer, true);
        }
    }

    /**
     * If GooglePay has no info for productId, nothing is posted. The purchase fields plus uid and
     * sid are serialized with Gson and sent as one form field named data.
     */
    private void checkOrder(final String productId) {
        final GoogleProductBean productBean = GooglePay.getInstance().getGoogleProductInfo(productId);
        if (productBean != null) {

            HashMap<String, Object> postParams = new HashMap<>();
            postParams.put("orderId", productBean.getGoogleOrderId());
            postParams.put("packageName", getPackageName());
            postParams.put("productId", productId);
            postParams.put("purchaseTime", productBean.getGooglePurchaseTime());
            postParams.put("obfuscatedProfileId", productBean.getCpOrderId());
            postParams.put("purchaseToken", productBean.getGooglePurchaseToken());
            postParams.put("purchaseState", productBean.getGooglePurchaseState());
            postParams.put("uid", uid);  //为用户在服务器上的id
            postParams.put("sid", serviceId); //为用户所在服务器

            HashMap<String, String> httpParams = new HashMap<>();
            Gson gson = new Gson();
            httpParams.put("data", gson.toJson(postParams));

            HttpHelper.doPostAsyn(URL_CALLBACK, null, httpParams, new HttpRequestCallback() {
                @Override
                public void onSuccess(String responseBody) {
                    try {
                        JSONObject object = new JSONObject(responseBody);
                        int code = object.getInt("code");
                        // Codes 1, 1002 and 1003 all lead to handlePurchase; only code 1 also
                        // reports the finished payment to MyPlatform with the product's USD price.
                        // Any other code, a JSON error or a request error leaves the purchase
                        // unhandled.
                        if (code == 1 || code == 1002 || code == 1003) {
                            if (code == 1) {          // 如果code为1，确认发货   ，支付结束，成功
                                MyPlatform.PlatformOnPayEnd(1, productId,
                                        ExcelManager.getInstance().getUSDPrice(productId),
                                        productBean.getGoogleOrderId()
                                );
                            }
                            // 此方法请在如果code==1或者code==1002或者code==1003的时候调用
                            GooglePay.getInstance().handlePurchase(productBean.getGooglePurchaseToken());
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "checkOrder onSuccess request: " + e.getLocalizedMessage());
                    }

                }

                @Override
                public void onError(String msg) {
                    Log.e(TAG, "checkOrder onError request: " + msg);
                }
            });
        }
    }


    /**
     * Reads this app's package name through PackageManager. Before init the activity is null, so
     * the exception is caught and "" is returned.
     */
    private String getPackageName() {
        String packageName = "";
        try {
            PackageManager pm = activity.getBaseContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(activity.getBaseContext().getPackageName(), 0);

            String p = info.packageName;

            if (p != null && p.length() > 0)
                packageName = p;

        } catch (Exception e) {
            Log.w(TAG, "getPackageName error: " + e.getLocalizedMessage());
        }
        return packageName;
    }

}
