/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that is not rebuilt here.
 * Nobody is signed in unless a test calls AccessToken.setCurrentAccessToken or LoginManager.setAccount.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
