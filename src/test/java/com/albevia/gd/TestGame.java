/*
 * Shared setup for tests that start the game. start() clears the static fields that the bridge,
 * ad, login, Adjust and sign-in classes keep, grants the network permissions and optionally
 * storage, puts Adjust offline, and builds the chosen activity through setup. Subclasses get
 * variant g started before each test. They collect bridge answers as JSON strings in answers and
 * read them back by index with answer. The static fields outlive a single test, so without the
 * clearing a value left by one test would be seen by the next.
 */
package com.albevia.gd;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.albevia.gd.g.MainActivity;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.ko.gpsdk.GPSdk;
import com.ko.gpsdk.LoginActivity;
import com.unity3d.player.UnityPlayer;
import com.zenbevio.googleadmobsdk.GoogleAdUtil;
import com.zenbevio.lflib.LfAndroidUtil;
import com.zenbevio.unitylib.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Android does, after clearing what the bridge classes keep from a test before.
 * A test that extends it has variant g started, storage granted, and gathers the bridge's answers.
 */
public abstract class TestGame {
    /**
     * READ comes first and WRITE second; StartTest grants index 0 and then expects a request for
     * index 1 alone.
     */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Filled in call order by the answers::add callbacks that tests register, so index 0 is the
     * first answer.
     */
    protected final List<String> answers = new ArrayList<>();
    protected MainActivity game;

    @Before
    public void startGame() {
        game = start(MainActivity.class, true).get();
    }

    protected JSONObject answer(int index) throws JSONException {
        // Throws JSONException if that answer is not a JSON object, and IndexOutOfBoundsException
        // if fewer answers arrived.
        return new JSONObject(answers.get(index));
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> variant, boolean storageGranted) {
        // All three bridge classes keep the Unity activity in a field of the same name.
        for (Class<?> bridge : new Class<?>[]{GoogleAdUtil.class, LfAndroidUtil.class, CommonUtils.class}) {
            setStatic(bridge, "unity_activity", null);
        }
        setStatic(GoogleAdUtil.class, "rewardedAd", null);
        setStatic(CommonUtils.class, "dialog", null);
        setStatic(GPSdk.class, "loadingView", null);
        setStatic(LoginActivity.class, "_callback", null);
        setStatic(LoginActivity.class, "_callback_back", null);
        setStatic(Adjust.class, "defaultInstance", null);
        // Play services' sign-in keeps its account and storage in singletons: forget the last test's
        setStatic(zbn.class, "zbd", null);
        setStatic(Storage.class, "zab", null);
        // Cleared as well, so no bridge sees an earlier test's activity before the new one sets
        // it.
        UnityPlayer.currentActivity = null;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        if (storageGranted) {
            // Granted before the activity is built, so the start-up check finds storage present
            // and shows no dialog.
            shadowOf(app).grantPermissions(STORAGE);
        }
        Adjust.setOfflineMode(true);
        // Returns the controller rather than the activity, so callers can drive later lifecycle
        // steps such as stop and destroy.
        return Robolectric.buildActivity(variant).setup();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void setStatic(Class<?> owner, String name, Object value) {
        try {
            // getDeclaredField finds only fields declared by owner itself, not inherited ones.
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            // A missing or unwritable field fails the test at once instead of leaving old state in
            // place.
            throw new AssertionError(e);
        }
    }
}
