/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that is not rebuilt here.
 * Nobody is signed in unless a test calls AccessToken.setCurrentAccessToken or LoginManager.setAccount.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
