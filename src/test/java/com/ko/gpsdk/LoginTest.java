/*
 * Tests login, logout and account deletion from GPSdkUtil through LoginActivity and the Google
 * sign-in channel, with variant g started by TestGame. Login first asks Android to start
 * LoginActivity: panel() builds that intent into a real activity, and clickGoogle presses its
 * button. answerSignIn then answers the sign-in intent the game started for a result, and on
 * success also records the account through zbn, so the next Login can succeed without the panel.
 * Tests that need a sign-in screen shadow GoogleApiAvailability; without that shadow the
 * error-dialog path runs.
 */
package com.ko.gpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.albevia.gd.TestGame;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.google.signin.LorreRelGoogleSignin;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelNoticeDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** GPSdkUtil.Login, Logout and DeleteAccount through LoginActivity and the Google channel. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends TestGame {
    /** Plays Play services' part: Robolectric has none. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesPresent {
        /**
         * Returns SUCCESS for any context, so the channel goes on to the sign-in intent instead of
         * showing the error dialog.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * The answer's userId is this id prefixed with google_, and its accessToken is tokenId.
     */
    private static final String ACCOUNT = "{\"id\":\"123\",\"tokenId\":\"id.token\",\"email\":\"someone@example.com\","
            + "\"displayName\":\"Someone\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"obf\",\"grantedScopes\":[\"email\"]}";

    /** The login panel that Login asked Android to start. */
    private ActivityController<LoginActivity> panel() {
        // Each call consumes one started intent, so a test that calls it twice expects two starts.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, started).setup();
    }

    private void clickGoogle(ActivityController<LoginActivity> panel) {
        panel.get().findViewById(R.id.buttonLogin).performClick();
    }

    /** Answers Google's sign-in screen as Play services would. */
    private void answerSignIn(boolean signedIn) throws Exception {
        // The sign-in intent was started for a result from the game activity, not from the panel.
        Intent signIn = shadowOf(game).getNextStartedActivityForResult().intent;
        // Clears the queue so that the next panel() call sees only intents started after this
        // answer.
        shadowOf(game).clearNextStartedActivities();
        Intent data = new Intent();
        if (signedIn) {
            GoogleSignInAccount account = GoogleSignInAccount.zab(ACCOUNT);
            zbn.zbc(game).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account); // where the sign-in screen keeps it
            data.putExtra("googleSignInAccount", account);
        }
        // A cancel sends no account, a CANCELED status and RESULT_CANCELED.
        data.putExtra("googleSignInStatus", signedIn ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.CANCELED));
        shadowOf(game).receiveResult(signIn, signedIn ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
        // Handling the result posts the answer, and idling delivers it before the caller checks.
        idle();
    }

    private void loginThroughPanel() throws Exception {
        GPSdkUtil.Login(answers::add);
        clickGoogle(panel());
        answerSignIn(true);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void panelLoginThenAutoLoginWithNotice() throws Exception {
        loginThroughPanel();
        JSONObject user = answer(0);
        assertEquals("Success", user.getString("result"));
        // The prefix google_ plus the account id 123 gives google_123.
        assertEquals("google_123", user.getString("userId"));
        assertEquals("id.token", user.getString("accessToken"));
        assertEquals("Someone", user.getString("nickname"));
        // The account JSON has no photo, so avatarUrl comes back empty.
        assertEquals("", user.getString("avatarUrl"));
        assertEquals("123", user.getString("thirdUserId"));
        assertEquals("someone@example.com", user.getString("email"));

        // Registering a notice before the second login lets the test check that the notice dialog
        // shows after the automatic login.
        LorreRel.getInstance().addNotice("Event", "gd://event/1");
        GPSdkUtil.Login(answers::add);
        idle();
        // No intent was started, so the second login needed neither the panel nor the sign-in
        // screen.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertEquals(game.getString(R.string.GP_login_success), ShadowToast.getTextOfLatestToast());
        assertEquals("google_123", answer(1).getString("userId"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LorreRelNoticeDialog);
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void failedAutoLoginFallsBackToPanel() throws Exception {
        loginThroughPanel();
        zbn.zbc(game).zbd(); // the account is gone
        GPSdkUtil.Login(answers::add);
        idle();
        // The automatic attempt still starts a sign-in intent; answering it as cancelled makes
        // Login fall back to the panel.
        answerSignIn(false);
        clickGoogle(panel());
        answerSignIn(true);
        // The second login added only one answer, so the failed automatic attempt reported nothing
        // to the game.
        assertEquals(2, answers.size());
        assertEquals("Success", answer(1).getString("result"));
    }

    @Test
    public void withoutPlayServicesTheErrorDialogCancelsToThePanel() throws Exception {
        GPSdkUtil.Login(answers::add);
        ActivityController<LoginActivity> panel = panel();
        clickGoogle(panel);
        Dialog playServicesError = ShadowDialog.getLatestDialog();
        // Cancelling that dialog shows the cancel toast and starts the panel again without
        // answering the game.
        playServicesError.cancel();
        idle();
        assertEquals(game.getString(R.string.GP_login_cancel), ShadowToast.getTextOfLatestToast());
        // Only asserts that the panel was started again; its controller is not needed.
        panel();
        assertTrue(answers.isEmpty());

        // Pressing back on the panel is what finally answers Cancel, with the same message.
        panel.get().onBackPressed();
        assertEquals("{\"result\":\"Cancel\",\"msg\":\"" + game.getString(R.string.GP_login_cancel) + "\"}", answers.get(0));
    }

    @Test
    @Config(shadows = PlayServicesPresent.class)
    public void logoutAndDeleteAccountNeedALogin() throws Exception {
        // Before any login both calls fail: Logout answers a bare Error, while DeleteAccount also
        // carries a msg that is shown as a toast.
        GPSdkUtil.Logout(answers::add);
        GPSdkUtil.DeleteAccount(answers::add);
        assertEquals("{\"result\":\"Error\"}", answers.get(0));
        assertEquals("Error", answer(1).getString("result"));
        assertEquals(answer(1).getString("msg"), ShadowToast.getTextOfLatestToast());

        loginThroughPanel();
        GPSdkUtil.Logout(answers::add);
        // Index 3 follows the two errors and the panel login's Success at index 2.
        assertEquals("{\"result\":\"Success\"}", answers.get(3));
        GPSdkUtil.Login(answers::add);
        // After logout, Login goes to the panel again instead of logging in without it.
        clickGoogle(panel());
        answerSignIn(true);
        GPSdkUtil.DeleteAccount(answers::add);
        // Index 5 follows the second login's answer at index 4.
        assertEquals("{\"result\":\"Success\",\"msg\":\"account delete Success\"}", answers.get(5));
        GPSdkUtil.Login(answers::add);
        // After deletion Login needs the panel again, and panel() asserts that LoginActivity was
        // started.
        panel();
    }

    @Test
    public void googleChannelBranches() {
        // The channel is driven directly here, outside GPSdkUtil, to reach branches the panel flow
        // does not.
        LorreRelGoogleSignin channel = new LorreRelGoogleSignin();
        channel.doInit(game);
        final List<Object> heard = new ArrayList<>();
        channel.doLocalUser(game, new LorreRelListener() {
            public void onSuccess(Object result) {
                heard.add(result);
            }

            public void onFailure(LorreRelError error) {
                heard.add(error.getCode());
            }
        });
        // With no signed-in account, the local user lookup fails with code 2000 and doValidLogin
        // returns false.
        assertEquals(2000, heard.get(0));
        assertEquals(false, channel.doValidLogin(game));

        channel.doLogin(game, 39721, new LorreRelChannelListener() {
            public void onSuccess(Object result) {
                heard.add(result);
            }

            public void onCancel() {
                heard.add("cancel");
            }

            public void onFailure(LorreRelError error) {
                heard.add(error.getCode() + " " + error.getMessage());
            }
        });
        // A cancelled result reaches onCancel; an OK result whose status is NETWORK_ERROR reaches
        // onFailure with code 2003 and the status code as the message.
        channel.doActivityResult(game, 39721, Activity.RESULT_CANCELED, null);
        Intent failed = new Intent().putExtra("googleSignInStatus", new Status(CommonStatusCodes.NETWORK_ERROR));
        channel.doActivityResult(game, 39721, Activity.RESULT_OK, failed);
        assertEquals("cancel", heard.get(1));
        assertEquals("2003 " + CommonStatusCodes.NETWORK_ERROR, heard.get(2));
    }
}
