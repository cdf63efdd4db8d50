// Stand-in for the LorreRel game platform SDK (io.lorrerel), which no registry serves.
// It keeps the app's context, answers purchases as its billing would with no store behind it
// (always unpaid), shows a plain agreement dialog, and shows the notices it holds: none, unless
// a test gives it one.
package io.lorrerel.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class LorreRel {
    public static final int ERROR_UNPAID = 3001;
    public static final int ERROR_AGREE_CANCELLED = 3002;

    private static final LorreRel instance = new LorreRel();

    private Context context;
    private LorreRelPurchaseListener purchaseListener;
    /** Each notice is its title and its link. */
    private final List<String[]> notices = new ArrayList<>();

    public static LorreRel getInstance() {
        return instance;
    }

    public void setup(Context context) {
        this.context = context.getApplicationContext();
        notices.clear();
        LorreRelLog.d("setup");
    }

    public Context getApplicationContext() {
        return context;
    }

    public void safetyToast(String msg) {
        LorreRelLog.d("toast : " + msg);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setSocialProvider(String provider) {
        LorreRelLog.d("social provider : " + provider);
    }

    public void setSocialId(String id) {
        LorreRelLog.d("social id : " + id);
    }

    public void onStart(Activity activity) {
        LorreRelLog.d("onStart");
    }

    public void onResume(Activity activity) {
        LorreRelLog.d("onResume");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LorreRelLog.d("onActivityResult " + requestCode);
    }

    public void onDestroy() {
        LorreRelLog.d("onDestroy");
    }

    public void setPurchaseListener(LorreRelPurchaseListener listener) {
        purchaseListener = listener;
    }

    public void purchase(String productId, String orderId, String extra, String roleId, String extInfo) {
        LorreRelLog.d("purchase " + productId);
        purchaseListener.onFailure(new LorreRelError(ERROR_UNPAID, "No store here: the purchase was not paid."));
    }

    public void showAgreeDialog(Activity activity, final LorreRelListener<LorreRelAgreeInfo> listener) {
        final boolean[] checked = {false, false};
        new AlertDialog.Builder(activity)
                .setTitle("Terms")
                .setMultiChoiceItems(new String[]{"I agree to the terms of service", "I agree to get notices at night"},
                        checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onSuccess(new LorreRelAgreeInfo(checked[0], checked[1]));
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        listener.onFailure(new LorreRelError(ERROR_AGREE_CANCELLED, "The agreement was cancelled."));
                    }
                })
                .show();
    }

    /** For tests: a notice that the platform would have sent. */
    public void addNotice(String title, String link) {
        notices.add(new String[]{title, link});
    }

    public void showNotice(Activity activity, LorreRelNoticeDialog.onSchemeListener listener) {
        LorreRelLog.d("showNotice : " + notices.size());
        if (!notices.isEmpty()) {
            new LorreRelNoticeDialog(activity, notices, listener).show();
        }
    }
}
