/*
 * Drives the account screens through helpers inherited from PlatformScreens and reads what each
 * screen posts to ENTRY on the local server. Registration must reject unequal passwords, disable
 * its button while the protocol box is unchecked, open the protocol page, and then post and log
 * in. A guest login must open the bind screen. Binding, changing the password and finding the
 * password must each post their func and show the server's "data" text in a toast. The pay screen
 * must open, and each back button must close its screen.
 */
package com.almevia.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import com.almevia.LocalServer;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest extends PlatformScreens {
    /**
     * Arguments come in pairs of view name and text. An odd count would read past the end of the
     * array.
     */
    private void fill(ActivityCustom screen, String... viewsAndTexts) {
        for (int i = 0; i < viewsAndTexts.length; i += 2) {
            type(screen, viewsAndTexts[i], viewsAndTexts[i + 1]);
        }
    }

    private void awaitToast(String text) {
        LocalServer.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerChecksPasswordsAndProtocolThenLogsIn() throws Exception {
        ActivityRegist regist = open(ActivityRegist.class);
        fill(regist, "et_account", "bob", "et_password", "pw1", "et_password1", "pw2", "et_mail", "bob@example.org");
        click(regist, "btn_regist");
        // Unequal passwords stop the screen before it posts anything, so the only visible result
        // is the toast.
        assertEquals("The two passwords are not the same", ShadowToast.getTextOfLatestToast());

        ((CheckBox) regist.getViewByViewName("cb_use_protocol")).setChecked(false);
        // Unchecking the protocol box disables the register button, and checking it enables the
        // button again.
        assertFalse(regist.getViewByViewName("btn_regist").isEnabled());
        ((CheckBox) regist.getViewByViewName("cb_use_protocol")).setChecked(true);
        assertTrue(regist.getViewByViewName("btn_regist").isEnabled());

        click(regist, "tv_user_file");
        Intent protocol = shadowOf(regist).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, protocol.getAction());
        // The protocol URL carries the locale language as a parameter, which is "en" under this
        // runner.
        assertEquals("http://platform.example/platform/v2/user_protocol.php?language=en", protocol.getDataString());

        answerLogin("jedi");
        type(regist, "et_password1", "pw1");
        click(regist, "btn_regist");
        // The request body is form-encoded, and form() decodes it into a map.
        Map<String, String> form = server.take(ENTRY).form();
        assertEquals("doAccountRegist", form.get("func"));
        assertEquals("bob@example.org", form.get("mailbox"));
        awaitLogin();
        // After a successful registration, the typed account is saved locally and the screen
        // closes.
        assertEquals("bob", LocalUser.readAccount());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void bindChangeAndFindPasswordSendTheirFuncAndShowTheAnswer() throws Exception {
        // A guest login (isGuest 1) reports nothing to the game yet and starts the bind screen
        // from the game activity.
        JediPlatform.getInstance().loginCallback(1, "u1", "t1", "jedi", 1);
        assertTrue(logins.isEmpty());
        server.answer(ENTRY, 200, "{\"code\":1,\"data\":\"done\"}");
        // The bind screen is built from the intent that the guest login started.
        ActivityBind bind = Robolectric.buildActivity(ActivityBind.class, shadowOf(game).getNextStartedActivity())
                .setup().get();
        fill(bind, "et_account", "carol", "et_password", "pw", "et_password1", "pw", "et_mail", "c@example.org");
        click(bind, "btn_bind");
        Map<String, String> form = server.take(ENTRY).form();
        assertEquals("doAccountBind", form.get("func"));
        // The bind form carries the device id from DeviceInfo and the uid of the kept guest
        // session.
        assertEquals(LocalUser.getDeviceUUID(bind), form.get("device_id"));
        assertEquals("carol", form.get("account"));
        assertEquals("u1", form.get("uid"));
        assertEquals("c@example.org", form.get("mailbox"));
        awaitToast("done");
        assertEquals("carol", LocalUser.readAccount());
        // Binding calls loginCallback(), which reports the kept guest login and closes the bind
        // screen.
        awaitLogin();
        assertTrue(bind.isFinishing());

        // Clears the toast from the bind step, so that awaitToast waits for this screen's own
        // "done".
        ShadowToast.reset();
        ActivityChangPwd change = open(ActivityChangPwd.class);
        // The change screen fills in the account that binding saved.
        assertEquals("carol", change.getEditTextString("et_account"));
        fill(change, "et_password_old", "pw", "et_password_new", "new", "et_password_new1", "new");
        click(change, "btn_change_pwd");
        form = server.take(ENTRY).form();
        assertEquals("doChangePassword", form.get("func"));
        // The new password is not sent as typed, but the plain text is what gets saved locally.
        assertEquals("2217fff2b346444bdfea9ad7ef9d687d", form.get("password_new"));
        awaitToast("done");
        assertEquals("new", LocalUser.readPassword());

        ShadowToast.reset();
        ActivityFindPwd find = open(ActivityFindPwd.class);
        type(find, "et_account", "carol");
        click(find, "btn_send_mail");
        form = server.take(ENTRY).form();
        assertEquals("doFindPassword", form.get("func"));
        assertEquals("carol", form.get("account"));
        awaitToast("done");
    }

    @Test
    public void payScreenOpensAndBackButtonsClose() {
        // The pay screen only has to build and open without throwing.
        Robolectric.buildActivity(ActivityPay.class).setup();
        for (Class<? extends ActivityCustom> screen : java.util.Arrays.asList(ActivityLogin.class, ActivityRegist.class,
                ActivityChangPwd.class, ActivityFindPwd.class)) {
            ActivityCustom opened = open(screen);
            // Each screen closes itself from its back button.
            click(opened, "btn_back");
            assertTrue(opened.isFinishing());
        }
    }
}
