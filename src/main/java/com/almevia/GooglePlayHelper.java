/*
 * Runs Google Play in-app billing for one activity and reports outcomes to MyPlatform. doPay sets
 * up IabHelper lazily and starts the purchase flow with the order id as developer payload. A
 * finished purchase, or the owned purchases that an inventory query returns, is backed up in
 * mPurchaseList and posted as a JSON array to the callback URL on a worker thread. The server's
 * reply picks orders to consume, matched to backed-up purchases by payload, and each successful
 * consume reports its SKU and payload. The host activity must forward onActivityResult, or
 * purchase results never reach the listeners.
 */
package com.almevia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.googleplay.iab.util.IabHelper;
import com.googleplay.iab.util.IabResult;
import com.googleplay.iab.util.Inventory;
import com.googleplay.iab.util.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google play 小助手 实现google play的支付 查询商品列表 查询物品列表 消耗物品
 */
public class GooglePlayHelper {

	/**
	 * Holds the most recently constructed helper, so getInstance returns null until the
	 * constructor has run once.
	 */
	private static GooglePlayHelper sInstance;
	
	/**
	 * 备份购买列表  
	 * 当订单校验完成后 ，就可以消耗该订单的SKU
	 */
	private List<Purchase> mPurchaseList;
	/**
	 * mHelper google支付对象
	 */
	private IabHelper mHelper = null;

	/**
	 * 当订单支付完成后 ，客户端把订单发送到服务器上进行订单的校验 
	 */
	private String mUrlCallback = null;

	private String TAG = "google play helper";

	/**
	 * Every toast and dialog change is posted to this activity's UI thread, so it must be set by
	 * the constructor before any other call.
	 */
	private Activity mAppActivity;

	/**
	 * Created lazily by showProgressDialog and reset to null by hideProgressDialog, so each show
	 * after a hide builds a new dialog; it is only read or written inside runnables posted to the
	 * UI thread.
	 */
	private ProgressDialog m_pDialog = null;

	/**
	 * google购买物品回调 当购买返回完成后 
	 * 如果购买失败则结束支付 
	 * 购买成功 则保存订单 发送到服务器进行校验
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Runs after handleActivityResult passes the Play result through from
			// onActivityResult.
			Log.d(TAG, "===================" + result.getResponse()+result.getMessage());
			
			if (result.isFailure()) {

				// 7: 物品已拥有
				if (result.getResponse() == 7) {
					// 消耗掉
					queryInventory();
				} else {

					int response = result.getResponse();
					// The tip string is built for every other failure code, but each failure in
					// this branch reports PlatformOnPayEnd(0, "fail", null).
					if (response != 1 && response != 3 && response != 5) {
						String tip = "purchase error code:" + result.getResponse();
					}
					MyPlatform.PlatformOnPayEnd(0, "fail", null);
				}

				return;
			}

			// The backup list is replaced rather than appended to, so a later server reply can
			// only be matched against this one purchase.
			mPurchaseList = new ArrayList<Purchase>();
			mPurchaseList.add(purchase);

			JSONArray jsonPurchaseArr = new JSONArray();
			jsonPurchaseArr.put(purchase.toJsonObject());
			// The server decides whether the item is consumed; nothing is consumed until
			// mPurchaseSendServerBack gets a reply.
			sendPurchaseToServer(jsonPurchaseArr, mPurchaseSendServerBack);

		}
	};

	/**
	 * google 消耗功能回调
	 */
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {

		public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
			// purchases and results are paired by index, so the i-th result belongs to the i-th
			// purchase; failed consumes are not reported at all.
			int len = purchases.size();
			for (int i = 0; i < len; i++) {
				if (results.get(i).isSuccess()) {
					MyPlatform.PlatformOnPayEnd(1, purchases.get(i).getSku(), purchases.get(i).getDeveloperPayload());
				}
			}
		}
	};

	/**
	 * 获取google 已支付订单和物品列表后的回调
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {

		public void onQueryInventoryFinished(IabResult result, Inventory inv) {

			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				showToast("Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG, "Query inventory was successful.");
			// With zero owned purchases nothing is sent and mPurchaseList keeps its earlier
			// contents.
			int size = inv.getPurchaseCount();
			if (size > 0) {
				//service order list to verify
				mPurchaseList = inv.getAllPurchases();
				sendPurchaseToServer(inv.getAllPurchaseJsonArray(), mPurchaseSendServerBack);
			}
		}
	};

	/**
	 * google 消耗功能回调
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		// Handles a single consume and reports success the same way the multi-consume listener
		// does, with an extra toast.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (mHelper == null)
				return;

			if (result.isSuccess()) {

				showToast("pay finished!");
				MyPlatform.PlatformOnPayEnd(1, purchase.getSku(), purchase.getDeveloperPayload());

			} else {
				showToast("Error while consuming: " + result);
			}
		}
	};

	/**
	 * Both methods are called on the worker thread that sendPurchaseToServer starts, not on the UI
	 * thread.
	 */
	interface HttpPostCallback {
		public void onSuccess(String msg);

		public void onError(String errorMsg);
	}

	/**
	 * google内购物品后 发送订单详情到服务器 校验是否为服务器订单
	 */
	HttpPostCallback mPurchaseSendServerBack = new HttpPostCallback() {
		// The reply is a JSON object: code 0 carries a msg to show, and any other code carries a
		// data array of orders.
		public void onSuccess(String resultStr) {
			try {
				JSONObject root = new JSONObject(resultStr);
				int code = root.getInt("code");
				List<Purchase> consumePurchases = null;
				// On code 0, consumePurchases stays null, so the check below returns without
				// consuming anything.
				if (code == 0) {
					String msg = root.getString("msg");
					showToast(msg);
				} else {
					JSONArray data = root.getJSONArray("data");
					int len = data.length();

					consumePurchases = new ArrayList();

					for (int i = 0; i < len; ++i) {
						JSONObject obj = data.getJSONObject(i);
						String orderId = obj.getString("orderId");
						int orderState = obj.getInt("orderState");
						String developerPayload = obj.getString("developerPayload");

						// Only orders in these two states are consumed. For example, in data with
						// payloads "A" (state 1) and "B" (state 2), only the purchase whose
						// payload is "A" is added.
						if (orderState != 1 && orderState != 1002) {
							continue;
						}

						// A purchase is added once for each server entry whose payload equals its
						// own, so repeated entries add it more than once.
						for (Purchase purchase : mPurchaseList) {
							if (purchase.getDeveloperPayload().equals(developerPayload)) {
								consumePurchases.add(purchase);
							}
						}
					}
				}

				if (consumePurchases == null || consumePurchases.size() <= 0)
					return;

				consumePurchase(consumePurchases);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onError(String errorMsg) {
			showToast(errorMsg);
		}
	};

	
	/**
	 * 提交订单数据到服务器
	 * @param param
	 * @param callback
	 */
	private void sendPurchaseToServer(final JSONArray param, final HttpPostCallback callback) {

		// The dialog is shown before the thread starts and hidden in its finally block, so it
		// closes on success, on a non-200 status and on an exception.
		showProgressDialog();

		new Thread() {
			public void run() {
				try {
					// The whole JSON array is URL-encoded and sent as the single form field json,
					// for example json=%5B...%5D.
					String urlPartStr = URLEncoder.encode(param.toString(), "UTF-8");

					URL requestURL = new URL(mUrlCallback);
					HttpURLConnection urlConn = (HttpURLConnection) requestURL.openConnection();
					urlConn.setRequestMethod("POST");
					urlConn.setDoOutput(true);
					urlConn.getOutputStream().write(("json=" + urlPartStr).getBytes("UTF-8"));

					int responseCode = urlConn.getResponseCode();
					// Only a 200 response is parsed; any other status goes to onError as "http
					// status code:" followed by the number.
					if (responseCode == 200) {
						InputStream is = urlConn.getInputStream();
						String result = changeInputStream(is, "UTF-8");
						callback.onSuccess(result);
						
					} else {
						callback.onError(String.format("http status code:%d", responseCode));
					}

				} catch (Exception e) {
					e.printStackTrace();
					// On an exception the user sees this toast, and the callback also gets the
					// message through onError, which shows it as a second toast.
					showToast("network connect error!");
					callback.onError(String.format("%s", e.getMessage()));
				} finally {
					GooglePlayHelper.this.hideProgressDialog();
				}
			};
		}.start();

	}

	/**
	 * 获取服务器返回值
	 * @param inputStream
	 * @param params
	 * @return
	 * @throws IOException
	 */
	private static String changeInputStream(InputStream inputStream, String params) throws IOException {

		// Collects every byte first and decodes once at the end with the charset named by params,
		// so multi-byte characters split across 1024-byte reads decode correctly.
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		String jsonString = null;
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		jsonString = new String(byteArrayOutputStream.toByteArray(), params);
		inputStream.close();
		return jsonString;
	}

	/**
	 * 显示toast
	 * @param activity
	 * @param msg
	 */
	private static void showAlert(final Activity activity, final String msg) {
		activity.runOnUiThread(new Runnable() {
			
			public void run() {
				
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示模态对话框
	 */
	private void showProgressDialog() {
		mAppActivity.runOnUiThread(new Runnable() {

			public void run() {
				// Reuses a dialog that is still open instead of stacking a second one.
				if (null == GooglePlayHelper.this.m_pDialog) {
					GooglePlayHelper.this.m_pDialog = new ProgressDialog(mAppActivity);
					GooglePlayHelper.this.m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					GooglePlayHelper.this.m_pDialog.setMessage("in buying...");

					GooglePlayHelper.this.m_pDialog.setIndeterminate(false);
					// Not cancelable, so the user cannot dismiss it while the server call is in
					// flight.
					GooglePlayHelper.this.m_pDialog.setCancelable(false);
				}
				
				GooglePlayHelper.this.m_pDialog.show();
			}
		});
	}

	/**
	 * 隐藏对话框
	 */
	private void hideProgressDialog() {
		mAppActivity.runOnUiThread(new Runnable() {

			public void run() {
				if (GooglePlayHelper.this.m_pDialog != null) {
					
					GooglePlayHelper.this.m_pDialog.dismiss();
					GooglePlayHelper.this.m_pDialog = null;
				}
			}
		});

	}
	
	public GooglePlayHelper(Activity context, String urlCallback) {
		mAppActivity = context;
		mUrlCallback = urlCallback;
		sInstance = this;
	}
	
	
	
	public static GooglePlayHelper getInstance(){
		return sInstance;
	}
	
	/**
	 * 支付 
	 * @param goodsUid 订单号
	 * @param goodsSku 商品sku
	 * @param goodsName 商品名
	 */
	public void doPay(final String goodsUid, final String goodsSku, final String goodsName) {

		// The first call builds the helper and waits for setup to finish before buying; later
		// calls skip setup and launch at once.
		if (mHelper == null) {
			mHelper = new IabHelper(mAppActivity);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						showToast("Problem setting up in-app billing: " + result);
						// Clearing the helper on failed setup makes the next doPay or
						// getProductList try setup again.
						mHelper = null;
						MyPlatform.PlatformOnPayEnd(0, "fail", null);
					} else {
						_doPay(goodsUid, goodsSku, goodsName);						
					}
				}
			});
		} else {
			mHelper.flagEndAsync();
			_doPay(goodsUid, goodsSku, goodsName);
		}

	}
	
	
	
	public void _doPay(String goodsUid, String goodsSku, String goodsName){
		try {
			// goodsUid becomes the developer payload, which is the key later used to match server
			// orders to Play purchases.
			mHelper.launchPurchaseFlow(mAppActivity, goodsSku, 10001, mPurchaseFinishedListener,goodsUid);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showToast(final String msg) {
		mAppActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				Toast.makeText(mAppActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 支付后的回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Before doPay or getProductList has created a helper, results are ignored.
		if (mHelper != null)
			mHelper.handleActivityResult(requestCode, resultCode, data);

	}

	public void queryInventory() {

		// The async query is started from the UI thread; when it finishes, mGotInventoryListener
		// sends the owned purchases on to the server.
		mAppActivity.runOnUiThread(new Runnable() {
			
			public void run() {

				if (mHelper != null)
					mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
	}

	/**
	 * 消耗物品
	 */
	private void consumePurchase(final List<Purchase> consumePurchases) {

		// Returns without consuming while no purchase has been backed up.
		if (mPurchaseList == null)
			return;

		mAppActivity.runOnUiThread(new Runnable() {
			
			public void run() {
				try {
					// Consumes only the purchases that the server accepted, not the whole backup
					// list.
					mHelper.consumeAsync(consumePurchases, mConsumeMultiFinishedListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 获取google 商品列表
	 * @param productIds
	 */
	public void getProductList(final List<String> productIds){
		
		if (mHelper == null) {
			// isInPayIniting stops a second setup from starting while one is pending; that second
			// request returns and gets no product list.
			if (isInPayIniting)
				return;
			
			isInPayIniting = true;
			mHelper = new IabHelper(mAppActivity);
			mHelper.enableDebugLogging(false);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					isInPayIniting = false;
					if (!result.isSuccess()) {
						mHelper = null;
						// Failed setup reports a failed payment with a null SKU, the same signal
						// doPay sends on its own setup failure.
						MyPlatform.PlatformOnPayEnd(0, null, null);
					} else {
						queryProductList(productIds);		
					}
				}
			});		
		}else{
			queryProductList(productIds);
		}
	}
	
	private boolean isInPayIniting = false;
	
	/**
	 * 遍历获取所有商品的完整json字符串
	 * @param productIdList
	 */
	private void queryProductList(final List<String> productIdList){
		// queryInventory here is the blocking variant, so it runs on its own thread; results go to
		// MyPlatform.onGetProductList from that thread, and errors are only printed.
		new Thread(new Runnable(){
			public void run() {
				try {
					Inventory inventory = mHelper.queryInventory(true, productIdList);
					JSONArray jsonResult = inventory.getAllSkuJsonArray();
					MyPlatform.onGetProductList(jsonResult.toString());					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		
		
	}


}
