/*
 * Screen that asks the platform to start password recovery for an account. A click on
 * btn_send_mail posts only the account name with func doFindPassword and the app id. The field is
 * not checked locally, so an empty name is sent as it is. On success the server's "data" string is
 * toasted on the main thread and nothing is stored.
 */
package com.almevia.platform;

import android.os.Bundle;

import com.almevia.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFindPwd extends ActivityCustom {
	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_find_pwd"));
		addClickListener("btn_send_mail");
		addClickListener("btn_back");
	}
	
	@Override
	protected void onViewClick(String viewName) {
		if (viewName.equals("btn_send_mail")) {
			sendMail();
		} else if (viewName.equals("btn_back")) {
			backClick();
		}
	}
	
	private void sendMail() {
		final String account = getEditTextString("et_account");
		
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("account", account);
		param.put("func", "doFindPassword");
		// 平台应用ID
		param.put("appid", "1001");
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				// onSuccess receives the parsed JSON object; a missing "data" key makes getString
				// throw JSONException, which the callback signature allows.
				JSONObject jo = (JSONObject)result;
				
				// 成功
				final String msg = jo.getString("data");
				// 弹出提示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlert(msg);
					}
				});
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
}
