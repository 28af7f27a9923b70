/*
 * Screen that binds an account name, password and mailbox to the current platform user. A click on
 * btn_bind first checks that both password fields match. It then posts the device id, the platform
 * uid, the account, an MD5 hash of the password and the mailbox to the platform entry endpoint. On
 * success it stores the account and typed password locally, toasts the server's message and calls
 * JediPlatform's loginCallback(). The back button and the system back key call that same callback,
 * so leaving the screen by either back route also ends with it.
 */
package com.almevia.platform;

import android.os.Bundle;

import com.almevia.HttpRequest;
import com.almevia.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBind extends ActivityCustom {
	public static ActivityBind	sActivity;
	/**
	 * Set true only after a successful bind response; this class never resets it.
	 */
	public static boolean	isFinishBind;
	
	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sActivity = this;
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_bind"));
		addClickListener("btn_bind");
		addClickListener("btn_back");
	}
	
	@Override
	protected void onViewClick(String viewName) {
		if (viewName.equals("btn_bind")) {
			doBind();
		}
		else if (viewName.equals("btn_back")) {
			backClick();
		}
	}
	
	private void doBind() {
		final String account = getEditTextString("et_account");
		final String password = getEditTextString("et_password");
		String password1 = getEditTextString("et_password1");
		String mail = getEditTextString("et_mail");
		
		// The mail field is not checked; only the two password fields must match, so "abc" and
		// "abd" stop here.
		if (!password.equals(password1)) {
			// 两次密码输入不同
			showAlert(ResourcesManager.getString(this, "jd_text_password_not_same"));
			return;
		}
		
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("device_id", LocalUser.getDeviceUUID(this));
		param.put("uid", JediPlatform.getInstance().getUid());
		param.put("account", account);
		param.put("password", HttpHelper.strToMD5(password));
		param.put("func", "doAccountBind");
		param.put("channel", "jedi");
		param.put("mailbox", mail);
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				JSONObject jo = (JSONObject)result;
				isFinishBind = true;
				
				// 成功
				final String msg = jo.getString("data");
				// 记录下用户名
				LocalUser.saveAccount(account);
				LocalUser.savePassword(password);
				// 弹出提示
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showAlert(msg);
						JediPlatform.getInstance().loginCallback();
					}
				});
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
	
	@Override
	protected void backClick() {
		// finish() comes first, then the platform is told the flow is over, just as after a
		// successful bind.
		super.backClick();
		JediPlatform.getInstance().loginCallback();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		JediPlatform.getInstance().loginCallback();
	}
}
