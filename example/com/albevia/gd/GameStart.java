/*
 * Boots one MainActivity variant under Robolectric, chosen by the variant system property, then
 * makes the start-up bridge calls and prints what appears. After setup it reads the newest
 * dialog's message and registers printing callbacks for pay, share, ad init and login. It then
 * drains the main looper so posted work and answers run. If Login asked Android to start
 * LoginActivity, that intent is built into a real activity so its layout shows. Results go to
 * standard output with no assertions, so a wrong answer never fails the run.
 */
package com.albevia.gd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.ko.gpsdk.GPSdkUtil;
import com.ko.gpsdk.LoginActivity;
import com.zenbevio.googleadmobsdk.GoogleAdUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the game as Android would (variant g, or o with -Dvariant=o) and makes the bridge calls
 * that the game's scripts make at start, printing each answer and what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() {
        // Android grants the manifest's normal permissions at install; there is no network here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Called before setup, so Adjust is already offline when the activity's start-up reaches
        // it.
        Adjust.setOfflineMode(true);
        // Any other property value, including none, picks variant g.
        Class<? extends Activity> main = "o".equals(System.getProperty("variant"))
                ? com.albevia.gd.o.MainActivity.class : com.albevia.gd.g.MainActivity.class;
        // setup() runs the lifecycle through resume, so any dialog that the start shows already
        // exists on the next line.
        Activity game = Robolectric.buildActivity(main).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // If there is no dialog, or the dialog has no standard message view, only the activity
        // name is printed.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        System.out.println("shows: " + main.getName() + (message == null ? "" : ", dialog: " + message.getText()));

        GPSdkUtil.SetPayCallback(answer -> System.out.println("pay answer: " + answer));
        GPSdkUtil.SetShareCallback(answer -> System.out.println("share answer: " + answer));
        GoogleAdUtil.Init(answer -> System.out.println("ad init answer: " + answer));
        GPSdkUtil.Login(answer -> System.out.println("login answer: " + answer));
        // Runs everything posted to the main looper, including answers the four calls post, before
        // the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Only the first pending started intent is checked, and its component decides whether the
        // login panel is built.
        Intent asked = shadowOf(game).getNextStartedActivity();
        if (asked != null && LoginActivity.class.getName().equals(asked.getComponent().getClassName())) {
            Robolectric.buildActivity(LoginActivity.class, asked).setup();
            System.out.println("shows: LoginActivity (loginpanel, Google button)");
        }
    }
}
