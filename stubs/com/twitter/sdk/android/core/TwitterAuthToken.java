/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that is not rebuilt
 * here. Nobody is signed in unless a test calls TwitterLoginButton.setSession.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
