/*
 * Screen for changing the password of an account. On creation it fills the account field from the
 * locally saved account. A click on btn_change_pwd requires the two new-password fields to match,
 * then posts the account with MD5 hashes of the old and new passwords; the old password is not
 * compared locally. On success it toasts the server's "data" message on the main thread, stores
 * the account and new typed password, and sets isFinishChangePwd.
 */
package com.almevia.platform;

import android.os.Bundle;

import com.almevia.HttpRequest;
import com.almevia.utils.HttpHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityChangPwd extends ActivityCustom {
	public static ActivityChangPwd sInstance;
	public static boolean isFinishChangePwd;
	
	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_change_pwd"));
		addClickListener("btn_change_pwd");
		addClickListener("btn_back");
		
		fillAccount();
	}
	
	private void fillAccount() {
		String account = LocalUser.readAccount();
		
		// A null read means nothing was saved yet, so the field keeps its layout text.
		if (account != null) {
			setEditTextString("et_account", account);
		}
	}
	
	@Override
	protected void onViewClick(String viewName) {
		if (viewName.equals("btn_change_pwd")) {
			doChangePassword();
		} else if (viewName.equals("btn_back")) {
			backClick();
		}
	}

	private void doChangePassword() {
		final String account = getEditTextString("et_account");
		final String password_old = getEditTextString("et_password_old");
		final String password_new = getEditTextString("et_password_new");
		String password_new1 = getEditTextString("et_password_new1");
		
		if (!password_new.equals(password_new1)) {
			// 两次密码输入不同
			showAlert(ResourcesManager.getString(this, "jd_text_password_not_same"));
			return;
		}
		
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("account", account);
		// Old and new passwords are hashed the same way as at login and registration, so the
		// request carries only digests.
		param.put("password_old", HttpHelper.strToMD5(password_old));
		param.put("password_new", HttpHelper.strToMD5(password_new));
		param.put("func", "doChangePassword");
		// 平台应用ID
		param.put("appid", "1001");
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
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
				// 记录下来
				LocalUser.saveAccount(account);
				LocalUser.savePassword(password_new);
				// Set only on success; this class never clears it.
				isFinishChangePwd = true;
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
}
