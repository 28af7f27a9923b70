/*
 * Runs in-app purchases of one-time Play Billing products and reports each completed purchase to a
 * remote callback server, whose answer decides whether the item is consumed. Call
 * initGooglePayService on the single shared instance before anything else, since it creates the
 * billing connection and the Volley queue. Later purchase reports read prices from a cache in the
 * same instance. A purchase starts in doGooglePay, returns through the purchases listener, is
 * acknowledged if needed and posted by payPurchase and sendPurchaseToServer; a network failure
 * instead hands the report to a delayed WorkManager job. Each successful connection runs
 * leakOrderPurchase, which posts again the purchases still owned.
 */
package com.almevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.BackoffPolicy;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay {

    /**
     * Created when the class loads, but it has no billing client, queue or activity until
     * initGooglePayService runs.
     */
    private static GooglePay sInstance = new GooglePay();

    /**
     * Static, set through setUid and setSid and copied into every report; a null value leaves its
     * key out of the JSON, because JSONObject.put with null removes the mapping.
     */
    private static String uid, sid;

    private BillingClient billingClient;

    private Activity sActivity;

    private RequestQueue queue;

    /**
     * Entries are objects with price, currency_code and sku, added by leakOrderPurchase on every
     * successful product query and never removed here; getJsonArray keeps the last matching entry.
     */
    private JSONArray product_array = new JSONArray();

    private ProgressDialog m_pDialog = null;

    /**
     * Every purchase report is posted here as a form field.
     */
    private String URL_CALLBACK = "https://callback.example/p16pay/p16_googleplay_callback.php";

    /**
     * Called by the billing library when a purchase flow ends or the owned purchases change.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

            // A non-empty list is handled only with OK and is dropped with any other code; a null
            // or empty list goes to the switch, where codes with no case, such as USER_CANCELED,
            // do nothing.
            if (purchases != null && purchases.size() > 0) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : purchases) {
                        // Pending purchases are skipped here and get reported later, once
                        // leakOrderPurchase finds them in the PURCHASED state.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // The acknowledge request is only started; payPurchase runs right away
                            // without waiting for its result.
                            if (!purchase.isAcknowledged())
                                acknowledgePurchase(purchase);

                            payPurchase(purchase);
                        }
                    }
                }
            } else {
                switch (billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                        showToast("service time out");
                        break;
                    case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                        showToast("feature not supported");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                        // Reconnects, and a successful reconnect also runs leakOrderPurchase.
                        startBillingService();
                        showToast("service disconnected");
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        showToast("service unavailable");
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        showToast("billing unavailable");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        showToast("products not existed");
                        break;
                    case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                        showToast("developer error");
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        showToast("unkown error");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        // An owned but unconsumed item blocks buying the same sku again, so the
                        // owned purchases are posted again and the server's answer can lead to
                        // their consumption.
                        leakOrderPurchase();
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        showToast("item not owened");
                        break;
                }
            }
        }
    };

    public static GooglePay getInstance() {
        return sInstance;
    }

    public void initGooglePayService(Activity sActivity) {
        this.sActivity = sActivity;

        // Both the queue and the billing client are bound to this activity; every later method
        // relies on them being set.
        queue = Volley.newRequestQueue(this.sActivity);

        // enablePendingPurchases lets purchase flows return PENDING purchases, which the listener
        // then skips until they complete.
        billingClient = BillingClient.newBuilder(sActivity)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        startBillingService();

    }

    private void acknowledgePurchase(Purchase purchase) {
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                billingResult.getResponseCode();
            }
        };
        // When the client is not connected the acknowledge request is not sent; only a reconnect
        // is started.
        if (isReady()) {
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            startBillingService();
        }
    }

    public void startBillingService() {
        // Each call starts a new connection attempt with a new listener.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                int response = billingResult.getResponseCode();

                if (response == BillingClient.BillingResponseCode.OK) {
                    leakOrderPurchase();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects at once, with no delay and no limit on attempts.
                startBillingService();
            }
        });
    }

    // Caches product prices, then resends every purchased but unconsumed item to the server.
    public void leakOrderPurchase() {
        // Only these skus get cached prices; a purchase of any other sku is reported without price
        // and currency_code.
        List<String> skuList = new ArrayList<>();

        skuList.add("yuanbao_300");
        skuList.add("yuanbao_5000");
        skuList.add("yuanbao_3000");
        skuList.add("yuanbao_500");
        skuList.add("yuanbao_100");
        skuList.add("libao_201");
        skuList.add("libao_202");
        skuList.add("libao_203");
        skuList.add("libao_204");
        skuList.add("libao_205");
        skuList.add("libao_206");
        skuList.add("libao_207");
        skuList.add("libao_208");
        skuList.add("libao_209");
        skuList.add("libao_210");
        skuList.add("libao_211");
        skuList.add("libao_212");
        skuList.add("libao_213");
        skuList.add("libao_214");
        skuList.add("libao_215");
        skuList.add("libao_216");
        skuList.add("libao_217");
        skuList.add("libao_218");
        skuList.add("libao_219");
        skuList.add("libao_220");
        skuList.add("libao_221");
        skuList.add("libao_222");
        skuList.add("libao_223");
        skuList.add("libao_224");
        skuList.add("libao_225");
        skuList.add("libao_226");

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        // Both the price caching and the pass over owned purchases run only when this query
        // returns OK with a list.
        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                int response = billingResult.getResponseCode();

                if (response == BillingClient.BillingResponseCode.OK && list != null) {
                    for (SkuDetails skuDetails : list) {
                        // Converts micros to units, for example 4990000 micros becomes 4.99 and is
                        // stored as "4.99".
                        double priceDouble = (double) skuDetails.getPriceAmountMicros();
                        String price = String.format("%.2f", priceDouble / 1000000);
                        String currency_code = skuDetails.getPriceCurrencyCode();
                        String sku = skuDetails.getSku();

                        JSONObject productJson = new JSONObject();

                        try {
                            productJson.put("price", price);
                            productJson.put("currency_code", currency_code);
                            productJson.put("sku", sku);

                            product_array.put(productJson);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // queryPurchases answers synchronously from the library's cache of owned
                    // purchases, so it can run inside this callback.
                    Purchase.PurchasesResult purchaseResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    int responseCode = purchaseResult.getResponseCode();

                    if (responseCode == BillingClient.BillingResponseCode.OK || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        List<Purchase> purchases = purchaseResult.getPurchasesList();

                        if (purchases != null && purchases.size() > 0) {
                            for (Purchase purchase : purchases) {
                                // Only PURCHASED items are posted again, and unlike the listener
                                // path no acknowledge is sent here.
                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    payPurchase(purchase);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts a purchase of one sku and tags it with the game's order id so the report can carry it
     * back.
     */
    public void doGooglePay(String google_product_id, String game_order_id) {

        // Posts the owned purchases first; its product query runs on its own, so the order of the
        // two callbacks is not fixed.
        leakOrderPurchase();

        List<String> skuList = new ArrayList<>();
        skuList.add(google_product_id);

        SkuDetailsParams.Builder skuDetailsParams = SkuDetailsParams.newBuilder();
        skuDetailsParams.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(skuDetailsParams.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
                int response = billingResult.getResponseCode();

                if (response == BillingClient.BillingResponseCode.OK && list != null) {
                    for (SkuDetails skuDetails : list) {

                        String sku = skuDetails.getSku();
                        // The flow is launched only for an exact sku match; if none comes back
                        // nothing happens and no toast is shown.
                        if (google_product_id.equals(sku)) {
                            // The account id from MyPlatform and game_order_id travel with the
                            // purchase, and payPurchase later reads the profile id back out of the
                            // purchase's account identifiers.
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(MyPlatform.getAccountId())
                                    .setObfuscatedProfileId(game_order_id)
                                    .build();

                            billingClient.launchBillingFlow(sActivity, flowParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * Ends the connection only when it is ready; otherwise nothing happens.
     */
    public void disconnectService() {
        if (isReady()) {
            billingClient.endConnection();
        }
    }

    private void showToast(String msg) {
        // Posts the toast to the UI thread, so showToast can be called from any thread.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(sActivity, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Returns {price, currency_code} of the cached product with the given sku.
    private String[] getJsonArray(JSONArray jsonArray, String sku) {
        // Both slots stay null when no sku matches, and the loop does not stop at a match, so the
        // last matching entry wins.
        String[] strings = new String[2];
        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                // An entry that fails to parse is logged and skipped.
                Object purchase_sku = jsonArray.getJSONObject(i).get("sku");
                if (purchase_sku.equals(sku)) {
                    String price = (String) jsonArray.getJSONObject(i).get("price");
                    String currency_code = (String) jsonArray.getJSONObject(i).get("currency_code");
                    strings[0] = price;
                    strings[1] = currency_code;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return strings;
    }

    private void payPurchase(Purchase purchase) {

        // A missing order id, sku or token becomes an empty string, so those keys are always in
        // the report.
        String orderId = purchase.getOrderId() != null ? purchase.getOrderId() : "";

        String packageName = getPackageName();

        String productId = purchase.getSku() != null ? purchase.getSku() : "";

        long purchaseTime = purchase.getPurchaseTime();

        // This is the game order id set in doGooglePay; when it is null the key is left out of the
        // report.
        String game_id = purchase.getAccountIdentifiers().getObfuscatedProfileId();

        String purchaseToken = purchase.getPurchaseToken() != null ? purchase.getPurchaseToken() : "";

        int purchaseState = purchase.getPurchaseState();

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("packageName", packageName);
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseTime", purchaseTime);
            jsonObject.put("obfuscatedProfileId", game_id);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("purchaseState", purchaseState);
            jsonObject.put("uid", getUid());
            jsonObject.put("sid", getSid());

            // An unmatched sku gives nulls here, and putting null drops both keys from the report.
            if (product_array.length() > 0) {
                String[] p_strings = getJsonArray(product_array, productId);
                String price = p_strings[0];
                String currency_code = p_strings[1];
                jsonObject.put("price", price);
                jsonObject.put("currency_code", currency_code);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The report is sent even if a JSON step threw, carrying the keys written before the
        // failure.
        sendPurchaseToServer(jsonObject.toString(), purchase);
    }

    private void sendPurchaseToServer(String data, Purchase purchase) {

        final HashMap<String, String> map = new HashMap<>();
        map.put("data", data);

        // Only this response decides whether the purchase is consumed; nothing here consumes it
        // before the server answers.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL_CALLBACK, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    // Code 1 consumes and then tells the platform with status 1, the sku and the
                    // order id; 1002 and 1005 consume without telling it. Any other code or an
                    // unparsable body leaves the purchase owned, so leakOrderPurchase posts it
                    // again later.
                    if (code == 1) {
						consumeAsync(purchase.getPurchaseToken());
                        MyPlatform.PlatformOnPayEnd(1, purchase.getSku(), purchase.getOrderId());
                    } else if (code == 1002 || code == 1005) {
						consumeAsync(purchase.getPurchaseToken());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reached only after Volley has used up its retries; the same JSON is handed to a
                // background job.
                startWork(data);
            }
        }) {
            // Volley form-encodes this map into the body, so the JSON arrives as the single field
            // data.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return map;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }
        };

        // The timeout starts at 10 s and doubles on each retry with multiplier 1.0: 10, 20, 40,
        // 80, 160 and 320 s, which is up to six attempts.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 5, 1.0f);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    // Schedules a background retry of the server callback, one unique job per order id.
    public void startWork(String purchase_info) {
        try {
            JSONObject json = new JSONObject(purchase_info);
            // The order id is the unique job name; a missing key throws JSONException and nothing
            // is scheduled. An empty order id, which payPurchase can write, makes all such reports
            // share one job name.
            String orderId = json.getString("orderId");
            Data inputData = new Data.Builder().putString("purchase_info", purchase_info).build();
            // The JSON is passed under purchase_info; the job runs no earlier than 10 minutes from
            // now, and if it asks for a retry, linear backoff waits 30, 60, 90 minutes and so on.
            OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(MyWorker.class)
                    .setInitialDelay(10, TimeUnit.MINUTES)
                    .setBackoffCriteria(
                            BackoffPolicy.LINEAR,
                            30,
                            TimeUnit.MINUTES)
                    .setInputData(inputData)
                    .build();

            // With KEEP, a new request is ignored while a job with the same order id is still
            // unfinished.
            WorkManager.getInstance(sActivity).enqueueUniqueWork(orderId, ExistingWorkPolicy.KEEP, oneTimeWorkRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void consumeAsync(String purchaseToken) {
        // When the client is not ready, consumption is skipped and a reconnect starts; the
        // purchase stays owned and comes back through leakOrderPurchase.
        if (isReady()) {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(
                        BillingResult billingResult, String outToken) {
                    billingResult.getResponseCode();
                }
            };

            billingClient.consumeAsync(consumeParams, listener);
        } else {
            startBillingService();
        }
    }

    public boolean isReady() {
        return billingClient.isReady();
    }

    /**
     * Returns an empty string if the lookup throws or yields an empty name.
     */
    private String getPackageName() {
        String packageName = "";
        try {
            PackageInfo packageInfo = sActivity.getBaseContext()
                    .getPackageManager()
                    .getPackageInfo(sActivity.getBaseContext().getPackageName(), 0);
            packageName = packageInfo.packageName;

            if (packageName == null || packageName.length() <= 0)
                packageName = "";

        } catch (Exception e) {
        }
        return packageName;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        GooglePay.uid = uid;
    }

    public static String getSid() {
        return sid;
    }

    public static void setSid(String sid) {
        GooglePay.sid = sid;
    }

}
