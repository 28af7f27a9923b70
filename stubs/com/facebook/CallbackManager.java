/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that is not rebuilt here.
 * Nobody is signed in unless a test calls AccessToken.setCurrentAccessToken or LoginManager.setAccount.
 */
package com.facebook;

import android.content.Intent;

public class CallbackManager {
    /** The stand-in's login answers at once, so no activity result is ever its own. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
