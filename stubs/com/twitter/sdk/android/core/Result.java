/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that is not rebuilt
 * here. Nobody is signed in unless a test calls TwitterLoginButton.setSession.
 */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
