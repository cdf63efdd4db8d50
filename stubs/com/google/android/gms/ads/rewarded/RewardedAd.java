// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose served builds here lack this API.
// With no ad server, a non-empty ad unit id loads a placeholder ad: a plain full-screen dialog with
// a button that earns the reward and one that closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_APP_NOT_FOREGROUND = 4;
    private static final String REWARD_TYPE = "coins";
    /**
     * The reward is fixed at 10 coins in this stub, whereas the SDK takes the reward type and
     * amount from the ad unit's settings.
     */
    private static final int REWARD_AMOUNT = 10;

    private FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback();

    private RewardedAd() {
    }

    /**
     * No network request is made, so only an empty id fails here; the SDK fetches an ad from its
     * server and can also fail for lack of fill or a network error.
     */
    public static void load(Context context, final String adUnitId, AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(adUnitId)) {
                    callback.onAdFailedToLoad(new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid request: empty ad unit id", null));
                } else {
                    callback.onAdLoaded(new RewardedAd());
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener listener) {
        if (activity.isFinishing()) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                    new AdError(ERROR_CODE_APP_NOT_FOREGROUND, "The app is not in the foreground", null));
            return;
        }
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final Button earn = new Button(activity);
        earn.setText("Watch the ad: earn " + REWARD_AMOUNT + " " + REWARD_TYPE);
        earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                earn.setEnabled(false);
                listener.onUserEarnedReward(new RewardItem(REWARD_TYPE, REWARD_AMOUNT));
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(earn);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                fullScreenContentCallback.onAdDismissedFullScreenContent();
            }
        });
        dialog.show();
        fullScreenContentCallback.onAdShowedFullScreenContent();
    }
}
