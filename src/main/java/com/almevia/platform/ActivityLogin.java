/*
 * Login screen offering platform-account, guest, Facebook, Twitter and Google sign-in. Every path
 * posts to the same entry endpoint through HttpRequest.doPost. On success it saves a channel
 * locally and passes uid, token and channel to JediPlatform.loginCallback. The first onStart in
 * the process replays the login for the last saved channel, so a returning user is signed in
 * without tapping. Third-party SDK results come back through onActivityResult, which forwards them
 * to whichever SDK handlers exist, and onResume refills the account fields after the register or
 * password screens update them.
 */
package com.almevia.platform;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.almevia.HttpRequest;
import com.almevia.utils.HttpHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends ActivityCustom {
	/**
	 * ActivityRegist reads this and finishes the screen after a successful registration.
	 */
	public static ActivityLogin	sInstance;
	/**
	 * Each of these flags is set true by the login path of the same name on success; none is reset
	 * in this class.
	 */
	public static boolean isFinshDoLogin;
	public static boolean isFinshGuestLogin;
	public static boolean isFinshThirdLogin;
	
	/**
	 * The Twitter and Facebook paths create these buttons lazily and never add them to the layout;
	 * they exist only to start each SDK's login flow.
	 */
	private TwitterLoginButton mLoginButtonTwitter;
	private LoginButton mLoginButtonFacebook;
	private CallbackManager mCallbackManagerFacebook;
	/**
	 * Stays null unless Google login is enabled in onCreate; onActivityResult checks for that.
	 */
	private GooglePlayHelper mGooglePlayHelper = null;
	private HashMap<Integer, String> btnMap= new HashMap<Integer, String>(10);
	
	/**
	 * Static, so it outlives this activity instance: auto-login runs once per process, not on
	 * every recreation.
	 */
	private static boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sInstance = this;
		// Reset per instance so each new screen builds its own SDK buttons and callback manager on
		// first use.
		mLoginButtonTwitter = null;
		mLoginButtonFacebook = null;
		mCallbackManagerFacebook = null;
		
		// Runs before any Facebook LoginButton or AccessToken call in this activity.
		FacebookSdk.fullyInitialize();
		setContentView(ResourcesManager.getLayoutId(this, "jd_activity_login"));
		// 显示Google登陆?
		if (JediPlatform.getInstance().showGoogleplayLogin()) {
			getViewByViewName("btn_googleplay_login").setVisibility(View.VISIBLE);
			getViewByViewName("tf_googleplay").setVisibility(View.VISIBLE);
			mGooglePlayHelper = GooglePlayHelper.getInstance();
			if (mGooglePlayHelper == null) {
				mGooglePlayHelper = new GooglePlayHelper();
			}
			
			// The helper reports through this callback; param1 and param2 are posted as account
			// and password with channel "google", and status is not read.
			mGooglePlayHelper.initSignIn(this, new IJediCallback() {
				@Override
				public void callback(int status, String param1, String param2) {
					doThirdLogin("google", param1, param2);
				}
			}, JediPlatform.getInstance().getGoogleClientId());
		}
		
		// 显示Twitter登陆?
		if (JediPlatform.getInstance().showTwitterLogin()) {
			getViewByViewName("btn_twitter_login").setVisibility(View.VISIBLE);
			getViewByViewName("tf_twitter").setVisibility(View.VISIBLE);
		}
		
		// Listeners also go on the Google and Twitter buttons while they stay hidden, so those
		// views must exist in the layout.
		addClickListener("btn_login");
		addClickListener("btn_guest_login");
		addClickListener("btn_account_regist");
		addClickListener("btn_facebook_login");
		addClickListener("btn_twitter_login");
		addClickListener("btn_googleplay_login");
		addClickListener("btn_back");
		addClickListener("tv_change_password");
		addClickListener("tv_find_password");

		fillAccount();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Maps the saved channel to its login path; a null or unknown channel leaves the user on
		// the form. Example: after a guest login the saved channel is "guest", so the next launch
		// calls doGuestLogin at once.
		if (isFirst) {
			String channel = LocalUser.readChannel();
			if (channel != null) {
				if (channel.equals("guest")) {
					doGuestLogin();
				} else if (channel.equals("facebook")) {
					this.doFacebookLogin();
				} else if (channel.equals("twitter")) {
					this.doTwitterLogin();
				} else if (channel.equals("jedi")) {
					this.doLogin();
				} else if (channel.equals("google")) {
					this.doGoogleplayLogin();
				}
			}
			// Cleared whether or not a channel was found, so a later onStart never auto-logs in.
			isFirst = false;
		}
	}
	
	/**
	 * A null read leaves that field as it is; this runs from both onCreate and onResume.
	 */
	private void fillAccount() {
		String account = LocalUser.readAccount();
		String password = LocalUser.readPassword();
		
		if (account != null) {
			setEditTextString("et_account", account);
		}
		
		if (password != null) {
			setEditTextString("et_password", password);
		}
	}
	
	@Override
	protected void onViewClick(String viewName) {
		if (viewName.equals("btn_login")) {
			doLogin();
		} else if (viewName.equals("btn_guest_login")) {
			doGuestLogin();
		} else if (viewName.equals("btn_account_regist")) {
			doRegist();
		} else if (viewName.equals("btn_facebook_login")) {
			// After logOut the current AccessToken is null, so doFacebookLogin skips token reuse
			// and opens the interactive login.
			LoginManager.getInstance().logOut();
			doFacebookLogin();
		} else if (viewName.equals("btn_twitter_login")) {
			doTwitterLogin();
		} else if (viewName.equals("btn_googleplay_login")) {
			GooglePlayHelper.getInstance().googleplaySignout();
			doGoogleplayLogin();
		} else if (viewName.equals("tv_find_password")) {
			doFindPassword();
		} else if (viewName.equals("tv_change_password")) {
			doChangePassword();
		} else if (viewName.equals("btn_back")) {
			backClick();
		}
	}

	private void doLogin() {
		final String account = getEditTextString("et_account");
		final String password = getEditTextString("et_password");
		
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("account", account);
		param.put("password", HttpHelper.strToMD5(password));
		param.put("func", "doAccountLogin");
		param.put("channel", "jedi");
		// 平台应用ID
		param.put("appid", "1001");
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				JSONObject data = (JSONObject)result;
				data = data.getJSONObject("data");
				final String uid = data.getString("uid");
				String token = data.getString("token");
				final String channel = data.getString("channel");
				// 记录下用户名
				LocalUser.saveChannel(channel);
				LocalUser.saveAccount(account);
				LocalUser.savePassword(password);
				isFinshDoLogin = true;
				// Status 1 is what each successful login path in this class passes.
				JediPlatform.getInstance().loginCallback(1, uid, token, channel);
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
	
	/**
	 * Shared by the Google, Facebook and Twitter paths: the provider's id or token pair is sent
	 * unhashed as account and password, with the provider name as channel. Account and password
	 * are not saved, so a replay from onStart goes back through the provider's own login.
	 */
	private void doThirdLogin(final String source, final String account, final String password) {
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		param.put("account", account);
		param.put("password", password);
		param.put("func", "doAccountLogin");
		param.put("channel", source);
		// 平台应用ID
		param.put("appid", "1001");
		
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				JSONObject data = (JSONObject)result;
				data = data.getJSONObject("data");
				final String uid = data.getString("uid");
				String token = data.getString("token");
				final String channel = data.getString("channel");
				// 记录下渠道
				LocalUser.saveChannel(channel);
				isFinshThirdLogin = true;
				JediPlatform.getInstance().loginCallback(1, uid, token, channel);
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}	
	
	private void doRegist() {
		startNewActivity(ActivityRegist.class);
	}
	
	private void doGuestLogin() {
		Map<String, String> param = JediPlatform.getInstance().getPostParams();
		
		// The device id is generated and saved only when none is stored, so repeated guest logins
		// on this install send the same id.
		String device_id = LocalUser.readDeviceId();
		if (device_id == null) {
			device_id = LocalUser.getDeviceUUID(this);
			LocalUser.saveDeviceId(device_id);
		}
		
		param.put("device_id", device_id);
		
		param.put("channel", "jedi");
		param.put("func", "doGuestLogin");
		HttpRequest.doPost(this, "https://platform.example/platform/game_p16_hw/entry.php", param, new IRequestCallback() {
			@Override
			public void onSuccess(Object result) throws JSONException {
				JSONObject jo = (JSONObject)result;
				jo = jo.getJSONObject("data");
				String uid = jo.getString("uid");
				String token = jo.getString("token");
				String isGuest = jo.getString("is_guest");
				// The channel is saved as "guest" so onStart replays this path, while "jedi" is
				// the channel reported to loginCallback below.
				LocalUser.saveChannel("guest");
				isFinshGuestLogin = true;
				// The first guest login on this install forces is_guest to "0", and later ones
				// pass the server's value. Example: if the server sends "1" both times, the first
				// callback gets 0 and the second gets 1. parseInt throws NumberFormatException on
				// a non-integer value.
				if (LocalUser.readFirstRegist() == null) {
					LocalUser.saveFirstRegist("1");
					isGuest = "0";
					// 第一次显示
				}
				JediPlatform.getInstance().loginCallback(1, uid, token, "jedi", Integer.parseInt(isGuest));
			}
			
			@Override
			public void onError(String errorMsg) {
			}
		});
	}
	
	private void doFacebookLogin() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// A cached token is reused only if it expires more than 86400 * 1000 ms (24 hours) from
		// now. Example: a token that expires in 10 hours fails this test, and the interactive
		// login runs instead.
		if (accessToken != null && accessToken.getExpires().getTime() > new Date().getTime() + 86400 * 1000L) {
		    doThirdLogin("facebook", accessToken.getUserId(), accessToken.getToken());
		} else {
			// 第一次用FACEBOOK登陆，准备FACEBOOK登陆按钮
			if (mLoginButtonFacebook ==  null) {
				mCallbackManagerFacebook = CallbackManager.Factory.create();
				// FACEBOOK登陆
				mLoginButtonFacebook = new LoginButton(this);
				mLoginButtonFacebook.registerCallback(mCallbackManagerFacebook, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						AccessToken accessToken = loginResult.getAccessToken();
						String uid = accessToken.getUserId();
						String token = accessToken.getToken();
						doThirdLogin("facebook", uid, token);
					}
					
					@Override
					public void onCancel() {
					}
					
					@Override
					public void onError(FacebookException exception) {
						showAlert(exception.getMessage());
					}
				});
			}
			
			mLoginButtonFacebook.performClick();
		}
		
	}
	
	private void doTwitterLogin() {
		if (mLoginButtonTwitter == null) {
			// Same pattern as the Facebook path: an off-screen TwitterLoginButton is created once
			// and clicked to start the flow.
			mLoginButtonTwitter = new TwitterLoginButton(this);
			mLoginButtonTwitter.setCallback(new Callback<TwitterSession>() {
				@Override
	            public void success(Result<TwitterSession> result) {
					TwitterAuthToken authToken = result.data.getAuthToken();
		            String token = authToken.token;
		            String secret = authToken.secret;
		            // The OAuth token and secret are sent as account and password.
		            doThirdLogin("twitter", token, secret);
				}
				
				@Override
				public void failure(TwitterException exception) {
					showAlert(exception.getMessage());
				}
			});
		}		

		mLoginButtonTwitter.performClick();
	}
	
	private void doGoogleplayLogin() {
		// Expects mGooglePlayHelper to have been set up in onCreate, which happens only when
		// Google login is enabled.
		mGooglePlayHelper.googleplaySignIn();
	}
	
	private void doFindPassword() {
		startNewActivity(ActivityFindPwd.class);
	}
	
	private void doChangePassword() {
		startNewActivity(ActivityChangPwd.class);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		Log.d("ActivityLogin", requestCode + " " + responseCode + " ");
        super.onActivityResult(requestCode, responseCode, intent);
        // Each SDK handler stays null until its login path has run once; every handler that exists
        // receives every result.
        if (mCallbackManagerFacebook != null)
        	mCallbackManagerFacebook.onActivityResult(requestCode, responseCode, intent);
        
        if (mLoginButtonTwitter != null)
        	mLoginButtonTwitter.onActivityResult(requestCode, responseCode, intent);
        
        if (mGooglePlayHelper!=null)
        	mGooglePlayHelper.loginActivityResult(requestCode, responseCode, intent);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the form on return from registration or password change, both of which save new
		// credentials locally.
		fillAccount();
	}
}
