/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that is not rebuilt here.
 * Nobody is signed in unless a test calls AccessToken.setCurrentAccessToken or LoginManager.setAccount.
 */
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    /** The account that the user logs in with in the login dialog; null: the user cancels. */
    private static AccessToken account;

    /** Stand-in only: a test's own call sets the account that the user logs in with. */
    public static void setAccount(AccessToken accessToken) {
        account = accessToken;
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logIn(FacebookCallback<LoginResult> callback) {
        if (account == null) {
            callback.onCancel();
            return;
        }
        AccessToken.setCurrentAccessToken(account);
        callback.onSuccess(new LoginResult(account));
    }
}
