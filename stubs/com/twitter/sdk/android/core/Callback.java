/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that is not rebuilt
 * here. Nobody is signed in unless a test calls TwitterLoginButton.setSession.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
