/*
 * Stand-in for Twitter Kit (com.twitter.sdk.android.core), a sign-in service that is not rebuilt
 * here. Nobody is signed in unless a test calls TwitterLoginButton.setSession.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    /** The session that the user authorizes; null: authorization fails. */
    private static TwitterSession session;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    /** Stand-in only: a test's own call sets the session that the user authorizes. */
    public static void setSession(TwitterSession signedIn) {
        session = signedIn;
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (session == null) {
            callback.failure(new TwitterException("Authorization failed"));
        } else {
            callback.success(new Result<TwitterSession>(session));
        }
        return true;
    }

    /** The stand-in authorizes at once, so there is no activity result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
