/*
 * Drives a rewarded-ad flow on a host activity found by reflection, reporting each outcome to an
 * AdSdkCallback as a JSON string built with SdkParam. Init starts the mobile ads SDK and reports
 * every adapter's status. LoadRewardAd then requests an ad on the UI thread, and once it loads,
 * ShowAd displays it at once. Static fields shared across calls carry the state: isLoading and
 * rewardedAd together block overlapping requests until a load fails or the shown ad is closed or
 * fails to show. isRewarded records whether the current ad paid out, so dismissal can report End
 * or Cancel.
 */
package com.zenbevio.googleadmobsdk;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.reflect.Field;
import java.util.Map;

public class GoogleAdUtil {
    /**
     * Filled by getActivity on its first successful lookup and never reset, so later calls reuse
     * that same Activity.
     */
    private static Activity unity_activity;
    private static boolean isRewarded;
    private static RewardedAd rewardedAd;
    private static boolean isLoading;

    /**
     * Reads the currentActivity field of com.unity3d.player.UnityPlayer by reflection and caches
     * it. On any of the three caught exceptions it prints the error and returns null, leaving the
     * cache empty so the next call tries again. Callers such as MakeToast use the result without a
     * null check.
     */
    public static Activity getActivity() {
        if (unity_activity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field field = classtype.getDeclaredField("currentActivity");
                unity_activity = (Activity) field.get(classtype);
            } catch (ClassNotFoundException e) {
                System.out.println(e);
            } catch (IllegalAccessException e) {
                System.out.println(e);
            } catch (NoSuchFieldException e) {
                System.out.println(e);
            }
        }
        return unity_activity;
    }

    public static void MakeToast(final String message)
    {
        // Shown on the UI thread, since callers such as LoadRewardAd run on the engine's thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void Log(String message)
    {
        System.out.println("[GoogleAd]: " + message);
    }

    /**
     * The callback runs once, when the SDK finishes initializing, with a payload like
     * {"result":"Success", adapter name: description, ...}. It never reports an error itself, and
     * each description is also logged.
     */
    public static void Init(AdSdkCallback callback) {
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

                SdkParam init_result = new SdkParam();
                init_result.PutString("result", "Success");

                Map<String,AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for(Map.Entry<String, AdapterStatus> entry : statusMap.entrySet()) {
                    init_result.PutString(entry.getKey(), entry.getValue().getDescription());
                    Log(entry.getValue().getDescription());
                }
                callback.Callback(init_result.toString());
            }
        });
    }

    public static void LoadRewardAd(String test_ad_id, AdSdkCallback callback) {
        // isLoading means an ad is on its way; a non-null rewardedAd means one is loaded or on
        // screen. A second request is then refused with a toast, and its callback never fires.
        if (isLoading || rewardedAd != null) {
            MakeToast(getActivity().getString(R.string.AD_WAS_SHOWING));
            return;
        }
        // Set on the calling thread before the load is posted, so a second call made before the
        // UI-thread runnable starts is already refused.
        isLoading = true;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared for each request so that a reward from an earlier ad cannot make this
                // ad's dismissal report End.
                isRewarded = false;
                AdRequest adRequest = new AdRequest.Builder().build();

                RewardedAd.load(getActivity(),
                        test_ad_id,
                        adRequest,
                        new RewardedAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull RewardedAd reward_ad) {
                                super.onAdLoaded(reward_ad);
                                // Stored before ShowAd is called because ShowAd works on the
                                // static field, not the parameter. It stays non-null while the ad
                                // is on screen, which keeps the guard in place after isLoading
                                // clears.
                                rewardedAd = reward_ad;
                                isLoading = false;
                                ShowAd(callback);
                            }
                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                // Clearing both flags lets the next LoadRewardAd call go ahead.
                                rewardedAd = null;
                                isLoading = false;
                                Log("onAdFailedToLoad : " + adError.getCode() + ": " + adError.getMessage());
                                if (adError.getCause() != null) {
                                    Log("onAdFailedToLoad caused by : " + adError.getCause().getCode() + ": " + adError.getCause().getMessage());
                                }
                                MakeToast(adError.getCode() + ": " + adError.getMessage());

                                // The payload is
                                // {"result":"Error","errorCode":code,"msg":message}; the cause, if
                                // any, is only logged.
                                SdkParam result = new SdkParam();
                                result.PutString("result", "Error");
                                result.PutInt("errorCode", adError.getCode());
                                result.PutString("msg", adError.getMessage());
                                callback.Callback(result.toString());
                            }
                        });
            }
        });
    }

    /**
     * Requires rewardedAd to be non-null, which onAdLoaded ensures just before calling. One load
     * can produce two callbacks: Success with the reward when it is earned, then End when the ad
     * closes. A closed ad without a reward gives only Cancel, and a failed show gives Error.
     */
    private static void ShowAd(AdSdkCallback callback) {

        // Registered before show so that the show, failure and dismissal events reach this
        // callback.
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback(){

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                Log("Ad was shown");
            }
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                // Frees the guard in LoadRewardAd; isLoading is already false by this point.
                rewardedAd = null;
                Log("onAdFailedToShowFullScreenContent : " + adError.getCode() + ": " + adError.getMessage());
                MakeToast(adError.getCode() + ": " + adError.getMessage());

                SdkParam result = new SdkParam();
                result.PutString("result", "Error");
                result.PutInt("errorCode", adError.getCode());
                result.PutString("msg", adError.getMessage());
                callback.Callback(result.toString());
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                Log("Ad was closed");

                rewardedAd = null;

                SdkParam result = new SdkParam();
                // Reports End only if onUserEarnedReward ran before the ad closed; otherwise the
                // user is reported as having cancelled.
                result.PutString("result", isRewarded ? "End" : "Cancel");
                result.PutString("msg", isRewarded ? "Ad Close" : "User Cancel");
                callback.Callback(result.toString());
            }
        });

        rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                isRewarded = true;

                SdkParam result = new SdkParam();
                result.PutString("result", "Success");
                result.PutString("msg", "get reward");
                // rewardId carries the RewardItem's type string, and rewardAmount carries its
                // amount.
                result.PutString("rewardId", rewardItem.getType());
                result.PutInt("rewardAmount", rewardItem.getAmount());
                callback.Callback(result.toString());
            }
        });
    }
}
