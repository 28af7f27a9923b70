package com.almevia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.almevia.LocalServer;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends PlatformScreens {
    @Test
    public void accountLoginSavesTheAccountAndReportsTheLogin() throws Exception {
        // The answer carries channel "jedi", which is what LocalUser must later hold as the saved
        // channel.
        answerLogin("jedi");
        ActivityLogin login = open(ActivityLogin.class);
        type(login, "et_account", "alice");
        type(login, "et_password", "secret");
        click(login, "btn_login");
        Map<String, String> form = server.take(ENTRY).form();
        assertEquals("doAccountLogin", form.get("func"));
        assertEquals("alice", form.get("account"));
        // The password goes out as the same hash that UtilsTest pins for strToMD5("secret"), while
        // LocalUser keeps the typed plain text.
        assertEquals("5eb65d433a752f20d1da4eb86c784c8a", form.get("password"));
        assertEquals("jedi", form.get("channel"));
        assertEquals("1001", form.get("appid"));
        // awaitLogin waits for exactly one report and checks that it is (1, "u1", "t1"), the uid
        // and token from the answer.
        awaitLogin();
        assertTrue(login.isFinishing());
        assertEquals("alice", LocalUser.readAccount());
        assertEquals("secret", LocalUser.readPassword());
        assertEquals("jedi", LocalUser.readChannel());
    }

    @Test
    public void refusedLoginShowsTheMessageAndSavesNothing() throws Exception {
        // Code 0 marks a refused login, and the screen shows msg as a toast.
        server.answer(ENTRY, 200, "{\"code\":0,\"msg\":\"wrong password\"}");
        ActivityLogin login = open(ActivityLogin.class);
        type(login, "et_account", "alice");
        type(login, "et_password", "bad");
        click(login, "btn_login");
        server.take(ENTRY);
        LocalServer.await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(LocalUser.readAccount());
        assertTrue(logins.isEmpty());
        assertFalse(login.isFinishing());

        // With the server stopped, the next click fails to connect. The screen then toasts the
        // connection error's text and still reports no login.
        server.stop();
        click(login, "btn_login");
        LocalServer.await(() -> "Connection refused".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logins.isEmpty());
    }

    @Test
    public void returningGuestIsOfferedTheBindScreenFirst() throws Exception {
        // The answer marks the account as a guest with is_guest "1".
        server.answer(ENTRY, 200, "{\"code\":1,\"data\":{\"uid\":\"u1\",\"token\":\"t1\",\"is_guest\":\"1\"}}");
        click(open(ActivityLogin.class), "btn_guest_login");
        Map<String, String> form = server.take(ENTRY).form();
        assertEquals("doGuestLogin", form.get("func"));
        // The guest form identifies the device by LocalUser's UUID for the game activity.
        assertEquals(LocalUser.getDeviceUUID(game), form.get("device_id"));
        awaitLogin();
        // The first guest login reports at once and starts no other screen.
        assertNull(shadowOf(game).getNextStartedActivity());

        // Cleared so that awaitLogin's single-login check sees only the second guest login.
        logins.clear();
        click(open(ActivityLogin.class), "btn_guest_login");
        server.take(ENTRY);
        // The bind screen is started only after the asynchronous answer arrives, so the test waits
        // for it.
        LocalServer.await(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ActivityBind.class.getName(), started.getComponent().getClassName());
        assertTrue(logins.isEmpty());
        // The bind screen is built from the very intent that was started, so it gets whatever
        // extras the login screen put in it.
        ActivityBind screen = Robolectric.buildActivity(ActivityBind.class, started).setup().get();
        click(screen, "btn_back");
        assertTrue(screen.isFinishing());
        // The held-back guest login is reported only once the bind screen is left with back.
        awaitLogin();
    }

    @Test
    public void savedChannelLogsInByItselfOnTheFirstStartOnly() throws Exception {
        answerLogin("jedi");
        LocalUser.saveChannel("jedi");
        LocalUser.saveAccount("alice");
        LocalUser.savePassword("secret");
        // No click is needed: PlatformScreens resets isFirst, so this first start logs in with the
        // saved account and password.
        open(ActivityLogin.class);
        assertEquals("alice", server.take(ENTRY).form().get("account"));
        awaitLogin();
        // isFirst is now false, so the second start must send nothing. The sleep gives any stray
        // request time to arrive before the count is checked.
        open(ActivityLogin.class);
        Thread.sleep(200);
        assertEquals(0, server.count(r -> true));
    }

    @Test
    public void thirdPartySignInsLogInThroughThePlatform() throws Exception {
        JediPlatform.getInstance().setShowTwitterLogin(true);
        JediPlatform.getInstance().setShowGoogleplayLogin(true);
        // The Facebook token expires one hour (3600000 ms) from now.
        LoginManager.setAccount(new AccessToken("fb-token", "fb-user", new Date(System.currentTimeMillis() + 3600000)));
        TwitterLoginButton.setSession(new TwitterSession(new TwitterAuthToken("tw-token", "tw-secret")));
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-user", "g-token"));
        // Each row holds a channel plus the account and password the platform must receive: user
        // id and token for Facebook, token and secret for Twitter, id and id token for Google.
        String[][] expected = {{"facebook", "fb-user", "fb-token"}, {"twitter", "tw-token", "tw-secret"},
                {"google", "g-user", "g-token"}};
        for (String[] sign : expected) {
            answerLogin(sign[0]);
            ActivityLogin login = open(ActivityLogin.class);
            // Google's button is named btn_googleplay_login, and the others btn_<channel>_login.
            click(login, "btn_" + (sign[0].equals("google") ? "googleplay" : sign[0]) + "_login");
            if (sign[0].equals("google")) {
                Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
                shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
            }
            Map<String, String> form = server.take(ENTRY).form();
            assertEquals(Arrays.asList("doAccountLogin", sign[0], sign[1], sign[2]),
                    Arrays.asList(form.get("func"), form.get("channel"), form.get("account"), form.get("password")));
            awaitLogin();
            assertEquals(sign[0], LocalUser.readChannel());
            // Cleared before the next round so that awaitLogin again sees one login.
            logins.clear();
        }
    }

    @Test
    public void signInWithNobodySignedInSendsNothing() throws Exception {
        JediPlatform.getInstance().setShowTwitterLogin(true);
        JediPlatform.getInstance().setShowGoogleplayLogin(true);
        ActivityLogin login = open(ActivityLogin.class);
        click(login, "btn_facebook_login");
        click(login, "btn_twitter_login");
        assertEquals("Authorization failed", ShadowToast.getTextOfLatestToast());
        click(login, "btn_googleplay_login");
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent());
        Thread.sleep(200);
        assertEquals(0, server.count(r -> true));
        assertTrue(logins.isEmpty());
    }
}
