package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The platform's start and session. The game calls init with its activity and the callback that
 * receives login results, then opens ActivityLogin.
 */
public class JediPlatform {
	private static JediPlatform sInstance = new JediPlatform();

	private Activity mActivity;
	private IJediCallback mCallback;
	private boolean mShowGoogleplayLogin = false;
	private boolean mShowTwitterLogin = false;
	private String mGoogleClientId = "";

	private int mStatus;
	private String mUid;
	private String mToken;
	private boolean mLoginToReport = false;

	public static JediPlatform getInstance() {
		return sInstance;
	}

	public void init(Activity activity, IJediCallback callback) {
		mActivity = activity;
		mCallback = callback;
		LocalUser.init(activity);
	}

	public void setShowGoogleplayLogin(boolean show) {
		mShowGoogleplayLogin = show;
	}

	public void setShowTwitterLogin(boolean show) {
		mShowTwitterLogin = show;
	}

	public void setGoogleClientId(String clientId) {
		mGoogleClientId = clientId;
	}

	public boolean showGoogleplayLogin() {
		return mShowGoogleplayLogin;
	}

	public boolean showTwitterLogin() {
		return mShowTwitterLogin;
	}

	public String getGoogleClientId() {
		return mGoogleClientId;
	}

	/**
	 * What every request shares: the language, so that the server answers in it.
	 */
	public Map<String, String> getPostParams() {
		Map<String, String> param = new HashMap<String, String>();
		param.put("language", Locale.getDefault().getLanguage());
		return param;
	}

	public String getUid() {
		return mUid;
	}

	public void loginCallback(int status, String uid, String token, String channel) {
		loginCallback(status, uid, token, channel, 0);
	}

	/**
	 * Keeps the session and closes the login screens. A returning guest (isGuest 1) is offered
	 * the bind screen first, and the game hears of the login when that screen calls loginCallback().
	 */
	public void loginCallback(int status, String uid, String token, String channel, int isGuest) {
		mStatus = status;
		mUid = uid;
		mToken = token;
		mLoginToReport = true;
		finishScreen(ActivityLogin.sInstance);
		finishScreen(ActivityRegist.sActivity);
		if (isGuest == 1) {
			mActivity.startActivity(new Intent(mActivity, ActivityBind.class));
		} else {
			loginCallback();
		}
	}

	/**
	 * Reports the kept login to the game once, closing the bind screen.
	 */
	public void loginCallback() {
		finishScreen(ActivityBind.sActivity);
		if (mLoginToReport) {
			mLoginToReport = false;
			mCallback.callback(mStatus, mUid, mToken);
		}
	}

	private static void finishScreen(Activity screen) {
		if (screen != null) {
			screen.finish();
		}
	}
}
