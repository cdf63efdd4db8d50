/*
 * Static helpers for a Unity game reach the running activity through a reference that is found by
 * reflection and then cached. With that activity they adjust the window layout when a device
 * feature is present, report the app's version code and request the phone-state permission. One
 * more helper reads the CPU hardware name from /proc/cpuinfo without needing the activity. Every
 * activity-based method goes through getActivity, so the first successful lookup is shared by all
 * later calls.
 */
package com.zenbevio.lflib;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

public class LfAndroidUtil {
    /**
     * Set by the first successful lookup in getActivity and never cleared, so later calls reuse
     * the same Activity even if another one becomes current.
     */
    static private Activity unity_activity;

    /**
     * Looks up the current Unity activity by reflection and caches it.
     */
    static private Activity getActivity() {

        if (unity_activity != null) {
            return unity_activity;
        }

        Class<?> c = null;
        try {
            // Reads the static currentActivity field of UnityPlayer. If any step fails, the
            // exception is printed and the method falls through to return the still-null field, so
            // the next call tries the lookup again.
            c = Class.forName("com.unity3d.player.UnityPlayer");
            Field f = c.getDeclaredField("currentActivity");
            unity_activity = (Activity) f.get(c);
            return unity_activity;
        } catch (ClassNotFoundException e) {
            System.out.println(e);
        } catch (IllegalAccessException e) {
            System.out.println(e);
        } catch (NoSuchFieldException e) {
            System.out.println(e);
        }
        return unity_activity;
    }

    public static void CheckFitOppo() {
        PackageManager pm = getActivity().getApplicationContext().getPackageManager();
        // The window is changed only when the package manager reports this vendor-specific system
        // feature.
        boolean isOppoFeature = pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        System.out.println("is oppo : " + isOppoFeature);
        if (isOppoFeature) {
            // Window flags must be changed on the UI thread, so the work is posted there instead
            // of running on the calling thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Window w = getActivity().getWindow();
                    // Content is laid out behind the status bar while insets stay stable. The next
                    // flag, together with a transparent status bar colour on API 21 and later,
                    // lets the content show through the bar.
                    w.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        w.setStatusBarColor(Color.TRANSPARENT);
                    }
                }
            });
        }
    }

    static public String GetCPU() {
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fr)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Returns the text after the first colon of the first line that contains Hardware,
                // leading space included: "Hardware\t: abc" gives " abc". The result is null when
                // no line matches or reading fails.
                if (line.contains("Hardware")) {
                    return line.split(":")[1];
                }
            }
            return null;
        } catch(IOException e) { }

        return null;
    }

    static public int GetBundleVersionCode() {
        PackageManager packageManager = getActivity().getPackageManager();
        // Stays 0 when the package cannot be found, so callers get 0 instead of an exception.
        int code = 0;
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    static public void RequestReadPhoneStatePermission() {
        int hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_PHONE_STATE);
        // Asks only when the permission is not yet granted. The answer arrives through the
        // activity's permission callback with request code 1.
        if (hasReadPhoneStatePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[] {Manifest.permission.READ_PHONE_STATE}, 1);
        }
    }
}
