package com.almevia.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.almevia.LocalServer;
import com.almevia.jedidata.MainActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A game that has started the platform, and a local server standing for the platform server. */
public abstract class PlatformScreens {
    /**
     * The address whose requests the tests answer and take on the server.
     */
    static final String ENTRY = "platform.example/platform/game_p16_hw/entry.php";
    LocalServer server;
    Activity game;
    /**
     * Each entry is [status, uid, token] in callback order. Tests clear the list between logins so
     * that awaitLogin's size check stays exact.
     */
    final List<List<Object>> logins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        game = Robolectric.setupActivity(MainActivity.class);
        JediPlatform.getInstance().init(game, (status, uid, token) -> logins.add(Arrays.asList(status, uid, token)));
        // each test is a new process: the login screen's first start logs in by itself
        Field isFirst = ActivityLogin.class.getDeclaredField("isFirst");
        // isFirst is a private static field: setAccessible opens it, and set takes null as its
        // target because the field is static.
        isFirst.setAccessible(true);
        isFirst.set(null, true);
    }

    @After
    public void tearDown() {
        server.stop();
        AccessToken.setCurrentAccessToken(null);
        LoginManager.setAccount(null);
        TwitterLoginButton.setSession(null);
        GoogleSignIn.setAccount(null);
        JediPlatform.getInstance().setShowGoogleplayLogin(false);
        JediPlatform.getInstance().setShowTwitterLogin(false);
    }

    static <T extends ActivityCustom> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void type(ActivityCustom screen, String view, String text) {
        ((EditText) screen.getViewByViewName(view)).setText(text);
    }

    static void click(ActivityCustom screen, String view) {
        screen.getViewByViewName(view).performClick();
    }

    void answerLogin(String channel) {
        // Code 1 with uid u1 and token t1 is the success that awaitLogin expects, and the channel
        // is echoed back in the answer.
        server.answer(ENTRY, 200, "{\"code\":1,\"data\":{\"uid\":\"u1\",\"token\":\"t1\",\"channel\":\"" + channel + "\"}}");
    }

    void awaitLogin() {
        LocalServer.await(() -> logins.size() == 1);
        assertEquals(Arrays.asList(1, "u1", "t1"), logins.get(0));
    }
}
