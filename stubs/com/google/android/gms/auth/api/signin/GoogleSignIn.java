/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), a sign-in service that is
 * not rebuilt here. Nobody is signed in unless a test calls GoogleSignIn.setAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The account that the user picks on the sign-in screen; null: the user cancels. */
    private static GoogleSignInAccount account;

    /** Stand-in only: a test's own call sets the account that the user picks. */
    public static void setAccount(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (account == null) {
            return new Task<GoogleSignInAccount>(null, new Exception("sign-in cancelled"));
        }
        return new Task<GoogleSignInAccount>(account, null);
    }
}
