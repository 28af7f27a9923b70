/*
 * Stand-in for Google sign-in (com.google.android.gms.auth.api.signin), a sign-in service that is
 * not rebuilt here. Nobody is signed in unless a test calls GoogleSignIn.setAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public void signOut() {
    }
}
