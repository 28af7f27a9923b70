/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that is not rebuilt
 * here. Nobody is signed in unless a test calls TwitterLoginButton.setSession.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken authToken;

    public TwitterSession(TwitterAuthToken authToken) {
        this.authToken = authToken;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }
}
