/*
 * Shows or closes a confirmation dialog on the activity found through UnityPlayer, built from a
 * JSON message with title, content, confirmText and cancelText strings. A static dialog field
 * tracks whether one is open. A call while it is set dismisses that dialog and returns false;
 * otherwise a new dialog is built, shown and true is returned. The dismiss and cancel listeners
 * clear the field so the following call opens a fresh dialog.
 */
package com.zenbevio.unitylib;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

import com.ko.gpsdk.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class CommonUtils {
    static private Activity unity_activity;
    /**
     * Non-null only while a dialog built here is on screen; the listeners below reset it.
     */
    static private AlertDialog dialog;
    static private Activity getActivity() {

        if (unity_activity != null) {
            return unity_activity;
        }

        Class<?> c = null;
        try {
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

    public static boolean ShowExitDialog(String jsonMessage) throws JSONException {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared here as well, so the toggle state does not depend on when the dismiss
            // listener runs.
            dialog = null;
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        // getString throws JSONException for any missing key, and that exception propagates before
        // anything is shown.
        JSONObject dialogData = new JSONObject(jsonMessage);
        builder.setTitle(dialogData.getString("title"));
        builder.setMessage(dialogData.getString("content"));
        builder.setPositiveButton(dialogData.getString("confirmText"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirming finishes the host activity rather than only closing the dialog.
                CommonUtils.getActivity().finish();
            }
        });

        builder.setNegativeButton(dialogData.getString("cancelText"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                System.out.println("dialog onDismiss");
                CommonUtils.dialog = null;
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                System.out.println("dialog onCancel");
                CommonUtils.dialog = null;
            }
        });

        CommonUtils.dialog = builder.create();
        CommonUtils.dialog.show();

        // getButton returns the buttons only after show has created the dialog's views, so the
        // colouring has to come after show.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.rgb(0, 91, 177));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.rgb(0, 91, 177));

        return true;
    }
}
