/*
 * Wraps Google sign-in. initSignIn keeps the activity and callback and builds a client that asks
 * for an ID token for the given client id. googleplaySignIn then opens the sign-in screen. The
 * host activity must pass its onActivityResult on to loginActivityResult, which hands the account
 * id and token to the callback with status 1. initSignIn must run before the other methods,
 * because they use the client and activity it sets. getInstance returns the most recently
 * constructed helper.
 */
package com.almevia.platform;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

/**
 * Google sign-in for the login screen: the signed-in account's id and token go to the callback.
 */
public class GooglePlayHelper {
	private static final int RC_SIGN_IN = 9001;
	private static GooglePlayHelper sInstance;

	private Activity mActivity;
	private IJediCallback mCallback;
	private GoogleSignInClient mSignInClient;

	public GooglePlayHelper() {
		sInstance = this;
	}

	public static GooglePlayHelper getInstance() {
		return sInstance;
	}

	public void initSignIn(Activity activity, IJediCallback callback, String clientId) {
		mActivity = activity;
		mCallback = callback;
		GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(clientId).build();
		mSignInClient = GoogleSignIn.getClient(activity, options);
	}

	public void googleplaySignIn() {
		mActivity.startActivityForResult(mSignInClient.getSignInIntent(), RC_SIGN_IN);
	}

	public void loginActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results carrying other request codes belong to other screens and are left alone.
		if (requestCode != RC_SIGN_IN) {
			return;
		}
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
		if (task.isSuccessful()) {
			GoogleSignInAccount account = task.getResult();
			mCallback.callback(1, account.getId(), account.getIdToken());
		} else {
			Log.w("GooglePlayHelper", "sign-in failed", task.getException());
		}
	}

	public void googleplaySignout() {
		mSignInClient.signOut();
	}
}
