/*
 * Registration screen for a new platform account. The register button is enabled only while the
 * protocol checkbox is checked, and tv_user_file opens the user agreement in a viewer app. A click
 * on btn_regist requires both password fields to match, then posts the account, an MD5 hash of the
 * password and the mailbox with func doAccountRegist. On success it saves the account and typed
 * password, finishes any open login screen and reports the new uid and token to
 * JediPlatform.loginCallback with channel "jedi".
 */
package com.almevia.platform;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.almevia.HttpRequest;
import com.almevia.utils.HttpHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityRegist extends ActivityCustom {
	public static ActivityRegist	sActivity;

	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);
	public static boolean	isFinishRegist;
	private Button btnRegist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_regist"));
		sActivity = this;
		addClickListener("btn_regist");
		addClickListener("tv_user_file");
		addClickListener("btn_back");
		
		// Kept so the checkbox listener can toggle it; until the box first changes, its enabled
		// state comes from the layout.
		btnRegist = (Button)findViewById(ResourcesManager.getViewId(this, "btn_regist"));
		
		((CheckBox) findViewById(ResourcesManager.getViewId(this, "cb_use_protocol"))).setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// A disabled button fires no clicks, so onViewClick does not receive btn_regist
				// while the box is clear.
				btnRegist.setEnabled(isChecked);
			}
		});
	}

	@Override
	protected void onViewClick(String viewName) {
		if (viewName.equals("btn_regist")) {
			doRegist();
		}
		else if (viewName.equals("btn_back")) {
			backClick();
		}
		else if (viewName.equals("tv_user_file")) {
			showUserProtocol();
		}
	}
	
	protected void showUserProtocol(){
		String language = Locale.getDefault().getLanguage();
		// The device language is the query value, so an English locale gives "...?language=en".
		String strUrl = String.format("%s?language=%s", "http://platform.example/platform/v2/user_protocol.php", language);

		  Intent  intent = new Intent();  
		  // This action string equals Intent.ACTION_VIEW, so the system picks an app, usually a
		  // browser, to open the address; startActivity throws ActivityNotFoundException if no app
		  // can.
		  intent.setAction("android.intent.action.VIEW");      
		  Uri  content_url = Uri.parse(strUrl);   
		  intent.setData(content_url);      
		  startActivity(intent); 
	}
	
	private void doRegist() {
		final String account = getEditTextString("et_account");
		final String password = getEditTextString("et_password");
		String password1 = getEditTextString("et_password1");
		String mail = getEditTextString("et_mail");
		if (!password.equals(password1)) {
			// 两次密码输入不同
			showAlert(ResourcesManager.getString(this, "jd_text_password_not_same"));
			return;
		}
		
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("account", account);
		param.put("password", HttpHelper.strToMD5(password));
		param.put("func", "doAccountRegist");
		param.put("channel", "jedi");
		param.put("mailbox", mail);
		// 平台应用ID
		param.put("appid", "1001");
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				JSONObject jo = (JSONObject)result;
				jo = jo.getJSONObject("data");
				String uid = jo.getString("uid");
				String token = jo.getString("token");
				// 记录下用户名
				LocalUser.saveAccount(account);
				LocalUser.savePassword(password);
				isFinishRegist = true;
				// Finishing the login screen keeps the user from landing back on it after
				// registering.
				if (ActivityLogin.sInstance != null) {
					ActivityLogin.sInstance.finish();
				}
				// The channel is fixed to "jedi" here and is not saved, so the next launch replays
				// whichever channel was saved before.
				JediPlatform.getInstance().loginCallback(1, uid, token, "jedi");
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
}
