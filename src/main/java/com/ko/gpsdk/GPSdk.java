/*
 * Static helpers that show a loading view, toasts, a login screen and permission dialogs on a
 * given Activity. One LoadingView is kept in a static field. ShowLoading creates it and queues its
 * addition on the UI thread, and CloseLoading removes it and clears the field so a later
 * ShowLoading can create a fresh one. Neither permission dialog can be cancelled. The negative
 * button finishes the activity, and the positive button calls the caller's GPSdkDialogCallback
 * with index 1; the second dialog first opens the app's settings screen.
 */
package com.ko.gpsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import io.lorrerel.channel.LorreRelChannelListener;

public class GPSdk {

    /**
     * Non-null from ShowLoading until CloseLoading, and while set it blocks a second ShowLoading.
     */
    private static LoadingView loadingView;

// SDK (start)

    public static void ShowLoading(final Activity activity) {
        if (loadingView != null)
            return;

        System.out.println("new loading");

        // Built with the application context rather than the activity itself.
        loadingView = new LoadingView(activity.getApplicationContext());
        System.out.println("show loading");
        // Captured so the queued task can tell whether the field still holds this same view when
        // it runs.
        final LoadingView view = loadingView;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // CloseLoading may have run before this task; its view is then not added.
                if (view != loadingView)
                    return;

                // A fixed 100 by 100 pixel box, centred in the content frame.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
                params.gravity = Gravity.CENTER;

                activity.addContentView(view, params);
                System.out.println("loading add success");
            }
        });

        System.out.println("add loading");

    }

    public static void CloseLoading(final Activity activity) {
        // The view was added to the content frame by addContentView, so it is removed from that
        // same frame.
        View androidContent = activity.getWindow().getDecorView();
        FrameLayout v_root = androidContent.findViewById(android.R.id.content);
        v_root.removeView(loadingView);
        loadingView = null;
    }

    public static void MakeToast(final Activity activity, final int id) {
        Toast.makeText(activity.getApplicationContext(), activity.getString(id), Toast.LENGTH_SHORT).show();
    }

    public static void MakeToast(final Activity activity, final String strMsg) {
        Toast.makeText(activity.getApplicationContext(), strMsg, Toast.LENGTH_SHORT).show();
    }


    /**
     * The listener is handed to LoginActivity through its static LoginCallBack rather than through
     * the Intent.
     */
    public static void ShowLoginPannel(Activity activity, LorreRelChannelListener lorreRelChannelListener) {
        System.out.println("GPSdk show login panel");
        activity.startActivity(new Intent(activity, LoginActivity.class));
        System.out.println("GPSdk show login panel end");
        LoginActivity.LoginCallBack(lorreRelChannelListener);
    }




//Alert Dialog

    public static void ShowPermissionDialog(final Activity activity, final GPSdkDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.GP_permission_title);
        builder.setMessage(R.string.GP_permission_content_1);
        builder.setNegativeButton(R.string.GP_permission_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.GP_permission_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 1 is passed whatever value the click supplies in i.
                callback.Callback(dialogInterface, 1);
            }
        });
        // Not cancellable, so back presses and outside taps cannot close the dialog; the user must
        // pick one of the two buttons.
        builder.setCancelable(false);
        builder.show();
    }

    public static void ShowOpenPermissionDialog(final Activity activity, final GPSdkDialogCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.GP_permission_title);
        builder.setMessage(R.string.GP_permission_content_2);
        builder.setNegativeButton(R.string.GP_permission_disagree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.GP_permission_agree, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Settings open before the callback runs; the callbacks in MainActivity only
                // dismiss the dialog.
                GoToIntentSetting(activity);
                callback.Callback(dialogInterface, 1);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Opens this app's details page in system settings; if starting it throws, the stack trace is
     * printed and nothing is rethrown.
     */
    public static void GoToIntentSetting(Activity activity) {
        // 앱 상세 설정 화면을 연다
        Intent newIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        newIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(newIntent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
// SDK (end)
}
