/*
 * Static front end for analytics events: it holds the activity, channel and plan ids, device ids
 * and the public IP. init first reads planId and channelId from an optional plan.properties asset.
 * It then picks the domestic or overseas endpoint pair, initialises JediDataParams, starts an
 * async IP lookup and posts a one-time activate event. Each event method fills a HashMap with its
 * fields and posts it under a topic name through JediDataPost.postLogWithTopic. init, or
 * setActivity, must run before isExistAssetsFile or setDeviceADID, since both read the static
 * activity.
 */
package com.almevia.jedidata;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Message;

import com.aliyun.sls.android.sdk.utils.IPService;
import com.almevia.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据收集外部接口
 *
 */

public class JediData {
	public static String CHANNELID = null;
	public static String PLANID = null;
	public static String deviceADID = null;
	public static Activity activity = null;
	/**
	 * Chosen once in init; it selects the endpoint pair and which charge overload JediDataCharge
	 * calls.
	 */
	public static boolean isabroad= false;

	public static void setActivity(Activity activity) {
		JediData.activity = activity;
	}

	/**
	 * Starts at 1 and is set to 0 only in the run that records the first activation.
	 */
	public static int activite = 1;

	/**
	 * The activity is stored before isExistAssetsFile runs, because that method reads the static
	 * field.
	 */
	public static void init(Activity activity, String accountId, String gameId,
			boolean isabroad) {
		JediData.isabroad = isabroad;
		JediData.activity = activity;
		if (isExistAssetsFile("plan.properties")) {
			Properties prop = new Properties();
			try (InputStream planStream = activity.getAssets().open("plan.properties")) {
				prop.load(planStream);
				// Both keys must be present and non-empty, or neither field is set. For example,
				// planId=7 with an empty channelId leaves PLANID and CHANNELID as they were, which
				// is null at first.
				if((null != prop.getProperty("planId")&& !(prop.getProperty("planId").equals("")))&&((null != prop.getProperty("channelId")&&!(prop.getProperty("channelId").equals(""))))){
					PLANID =	prop.getProperty("planId");
					CHANNELID = prop.getProperty("channelId");
				}
			} catch (IOException e) {
			}
		}
		if (isabroad) {
			initParams(activity, accountId, gameId, JediDataPost.endpoint_hw,
					JediDataPost.project_hw);
		} else {
			initParams(activity, accountId, gameId, JediDataPost.endpoint,
					JediDataPost.project);
		}
	}
	/*assets目录下是否包含某个文件*/
	private static boolean isExistAssetsFile(String fileName) {
   		// Only the root of assets is listed, and names must match exactly once the argument is
   		// trimmed; a listing error returns false.
   		AssetManager assetManager = activity.getAssets();
   		try {
			String[] names = assetManager.list("");
				for (int i = 0; i < names.length; i++) {
					if (names[i].equals(fileName.trim())) {
						return true;
					}
				}
			} 
   		catch (IOException e) {
			e.printStackTrace();
		}
   	return false;
   	}
	
	public static String getPlanId(){
		return PLANID;	
	}
	public static String getAdChannel(){
		return CHANNELID;	
	}
	
	/**
	 * Receives the result that IPService posts back; ip is read by getSourceIp.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message message) {
			try {
				if (ip == null || ip.equals("")) {
					return;
				}
				ip = (String) message.obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	public static String ip = "0.0.0.0";

	protected static void initParams(Activity activity, String accountId,
			String gameId, String endpoint, String projectname) {
		try {
			JediDataParams.init(activity, accountId, gameId, endpoint,
					projectname);
			// The IP lookup returns later through handler, so ip keeps its earlier value until
			// that message arrives.
			IPService.getInstance().AsyncGetIp("http://api.ipify.org?format=text",handler);
			if (!JediData.getActivated(activity)) {
				// The flag is saved before the event is posted and its result is not checked, so
				// later launches post no activate event, whatever happened to this post.
				JediData.setActivated(activity);


				activite = 0;
				// 激活联网发送
				HashMap<String, String> hashMap = new HashMap<String, String>();
				// The country code of the default locale, such as "US"; it can be an empty string
				// when the locale has no country.
				String area = Locale.getDefault().getCountry();
				hashMap.put("area", area);
				JediDataPost.postLogWithTopic("activate", hashMap);
			}
		} catch (Exception e) {
			// Any exception during setup is reported by a GET carrying the package name and the
			// stack text.
			String error = JediDataPost.getStackMsg(e);
			HttpRequest
					.sendGet(
							"http://errors.example/pay/data_error.php",

							"packageName=" + JediDataParams.packageName
									+ "&error=" + error);
		}
	}

	public static void setPushId(String pushid) {
		JediDataParams.setPushId(pushid);
	}

	public static void JediDataPlatformLogin(String account) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("account", account);
		JediDataPost.postLogWithTopic("loginPlat", hashMap);
	}

	public static void JediDataCreateRole(String account, String serverId,
			String roleId, String level) {
		JediDataWithTopic("createRole", account, serverId, roleId, level);
	}

	public static void JediDataEnterGame(String account, String serverId,
			String roleId, String level,String vip, String roleName) {
		// These four-argument and six-argument forms take area from JediDataParams; the overloads
		// that follow take it as an argument.
		JediDataWithTopic("enterGame", account, serverId, roleId, level,vip,roleName);
	}

	public static void JediDataUpdateLevel(String account, String serverId,
			String roleId, String level) {
		JediDataWithTopic("levelUp", account, serverId, roleId, level);
	}

	public static void JediDataCreateRole(String account, String serverId,
			String roleId, String level, String area) {
		JediDataWithTopic("createRole", account, serverId, roleId, level, area);
	}

	public static void JediDataEnterGame(String account, String serverId,
			String roleId, String level, String vip, String roleName,String area) {
		JediDataWithTopic("enterGame", account, serverId, roleId, level, vip,
				roleName, area);
	}

	public static void JediDataUpdateLevel(String account, String serverId,
			String roleId, String level, String area) {
		JediDataWithTopic("levelUp", account, serverId, roleId, level, area);
	}

	public static void JediDataCharge(String serverId, String roleId,
			String level, String orderID, String payFee, String productName,
			String goldNum, String vip, String currencyType, String extras) {
		// The overseas overload takes currencyType as its last parameter, so extras comes before
		// it here to match that signature.
		if (isabroad) {
			JediDataWithTopic("charge", serverId, roleId, level, orderID,
					payFee, productName, goldNum, vip, extras,currencyType);
		} else {
			JediDataWithTopic("charge", serverId, roleId, level, orderID,
					payFee, productName, goldNum, vip, extras);
		}

	}

	public static void JediDataWithTopic(String topic, String account,
										 String serverId, String roleId, String level) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("account", account);
		hashMap.put("serverId", serverId);
		hashMap.put("roleId", roleId);
		hashMap.put("level", level);
		hashMap.put("area", JediDataParams.area);
		JediDataPost.postLogWithTopic(topic, hashMap);
	}

	public static void JediDataWithTopic(String topic, String account,
			String serverId, String roleId, String level, String vip,
			String roleName) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("account", account);
		hashMap.put("serverId", serverId);
		hashMap.put("roleId", roleId);
		hashMap.put("level", level);
		hashMap.put("vip", vip);
		hashMap.put("roleName", roleName);
		hashMap.put("area", JediDataParams.area);
		JediDataPost.postLogWithTopic(topic, hashMap);
	}

	public static void JediDataWithTopic(String topic, String account,
			String serverId, String roleId, String level, String area) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("account", account);
		hashMap.put("serverId", serverId);
		hashMap.put("roleId", roleId);
		hashMap.put("level", level);
		hashMap.put("area", area);
		JediDataPost.postLogWithTopic(topic, hashMap);
	}

	public static void JediDataWithTopic(String topic, String account,
			String serverId, String roleId, String level, String vip,
			String roleName, String area) {
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("account", account);
		hashMap.put("serverId", serverId);
		hashMap.put("roleId", roleId);
		hashMap.put("level", level);
		hashMap.put("vip", vip);
		hashMap.put("roleName", roleName);
		hashMap.put("area", area);
		JediDataPost.postLogWithTopic(topic, hashMap);
	}

	public static void JediDataWithTopic(String topic, String serverId,
			String roleId, String level, String orderID, String payFee,
			String productName, String goldNum, String vip, String extras) {

		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("serverId", serverId);
			hashMap.put("roleId", roleId);
			hashMap.put("level", level);
			hashMap.put("orderId", orderID);
			hashMap.put("payFee", payFee);
			hashMap.put("productName", productName);
			hashMap.put("goldNum", goldNum);
			hashMap.put("vip", vip);
			// extras must be a JSON object whose values are strings. Its keys are put after the
			// fixed fields, so {"vip":"3"} replaces the vip argument; malformed JSON ends in the
			// catch and nothing is posted.
			JSONObject jsonObject = new JSONObject(extras);
			Iterator<String> it = jsonObject.keys(); // 所有键的集合
			while (it.hasNext()) { // 遍历
				String key = it.next(); // 取出当前键
				String value = (String) jsonObject.get(key); // 取出当前键对应的值
				hashMap.put(key, value); // 放入HashMap
			}

			JediDataPost.postLogWithTopic(topic, hashMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void JediDataWithTopic(String topic, String serverId,
			String roleId, String level, String orderID, String payFee,
			String productName, String goldNum, String vip, String extras,
			String currencyType) {

		try {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("serverId", serverId);
			hashMap.put("roleId", roleId);
			hashMap.put("level", level);
			hashMap.put("orderId", orderID);
			hashMap.put("payFee", payFee);
			hashMap.put("productName", productName);
			hashMap.put("goldNum", goldNum);
			hashMap.put("vip", vip);
			// Stored under the key currency, and extras can overwrite it in the same way as the
			// fixed fields.
			hashMap.put("currency", currencyType);
			JSONObject jsonObject = new JSONObject(extras);
			Iterator<String> it = jsonObject.keys(); // 所有键的集合
			while (it.hasNext()) { // 遍历
				String key = it.next(); // 取出当前键
				String value = (String) jsonObject.get(key); // 取出当前键对应的值
				hashMap.put(key, value); // 放入HashMap
			}

			JediDataPost.postLogWithTopic(topic, hashMap);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private static boolean getActivated(Activity activity) {
		// getPreferences uses a file private to this activity class, so the activated flag is kept
		// per activity.
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		return preferences.getBoolean("activated", false);
	}

	private static void setActivated(Activity activity) {
		SharedPreferences preferences = activity.getPreferences(Activity.MODE_PRIVATE);
		boolean activated = preferences.getBoolean("activated", false);
		if (!activated) {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean("activated", true);
			editor.commit();
		}
	}

	public static String getDeviceId(Activity activity) {

		// The activity argument is not read; the id comes from JediDataParams.
		return JediDataParams.deviceId;
	}

	public static String getSourceIp() {
		return ip;
	}

	public static void setDeviceADID(String ADId) {
		// A stored ADID wins: the argument is saved only when nothing comes back under
		// device_adid, so the first value passed sticks for later calls.
		deviceADID = LocalStorage.getString(activity, "device_adid");
		if(deviceADID==null){
			deviceADID = ADId;
			LocalStorage.setString(activity, "device_adid", deviceADID);
		}
		// JediDataParams receives the stored or newly saved ADID on every call.
		JediDataParams.setADID(deviceADID);
		
	}
	
	/**
	 * 获取版本号
	 * @return 版本号
	 */
	public static String getVersion() {
	    return "2.1";
	}

}
