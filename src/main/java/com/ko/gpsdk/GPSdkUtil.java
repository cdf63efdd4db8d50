/*
 * Exposes static entry points that the Unity game calls to log in through LorreRel channels, buy
 * products, show the agreement and notice dialogs, delete the account, send Adjust events and
 * share an image to another app. Input arrives as JSON text read through SdkParam, and each result
 * goes back through a GPSdkCallback as JSON text built by SdkParam. Init must run first: it stores
 * the activity, sets up LorreRel, registers the purchase listener and the Google channel, and
 * starts Adjust. The activity, the pay callback and the share callback are shared static state.
 * Pay answers only through the pay callback, and ShareWithPhoto only through the share callback.
 */
package com.ko.gpsdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.channel.google.signin.LorreRelGoogleSignin;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelAgreeInfo;
import io.lorrerel.common.LorreRelCommonListener;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelListener;
import io.lorrerel.common.LorreRelNoticeDialog;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;
import io.lorrerel.logger.LorreRelLogger;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Static bridge between the Unity game and the LorreRel and Adjust SDKs. Every result goes back to
 * the caller as a JSON string built with SdkParam, always with a "result" key of "Success",
 * "Cancel" or "Error".
 */
public class GPSdkUtil {
    /**
     * Host activity used as the context for dialogs, loading views, toasts, resources and intents;
     * set by Init or filled lazily by getActivity.
     */
    private static Activity unity_activity;

    /**
     * Returns the cached activity. On first use it reads the static currentActivity field of
     * UnityPlayer by reflection, and Field.get ignores its argument for a static field. If the
     * class or field is missing, the exception is printed, null is returned, and the lookup is
     * tried again on the next call.
     */
    public static Activity getActivity() {
        if(unity_activity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                Field fieldtype = classtype.getDeclaredField("currentActivity");
                unity_activity = (Activity)fieldtype.get(classtype);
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

    /**
     * Stores the activity first, so later getActivity calls skip reflection. LorreRel setup runs
     * before the listener and the Google channel are registered on the instance. Purchase outcomes
     * arrive only through the listener registered here, not through Pay, so SetPayCallback must be
     * called before a purchase completes.
     */
    public static void Init(Activity activity) {
        // Assigned before anything else, so the listener branches and GetString, which all go
        // through getActivity, use this activity rather than the reflected one.
        unity_activity = activity;

        // 初始化GAMEPOT插件
        System.out.println("gpsdk pay init");
        LorreRel.getInstance().setup(activity.getApplicationContext());
        System.out.println("gpsdk pay init111");
        // One listener serves every purchase that Pay starts. Each branch closes the loading view
        // that Pay opened and forwards a JSON result to whatever payCallback holds at that moment.
        LorreRel.getInstance().setPurchaseListener(new LorreRelPurchaseListener() {
            @Override
            public void onCancel(){
                System.out.println("gpsdk pay onCancel");
                GPSdk.CloseLoading(getActivity());
                SdkParam param = new SdkParam();
                param.PutString("result", "Cancel");
                param.PutString("msg", GetString(R.string.GP_pay_cancel));
                payCallback.Callback(param.toString());
            }

            @Override
            public void onSuccess(Object purchaseInfo){
                System.out.println("gpsdk pay onSuccess");
                GPSdk.CloseLoading(getActivity());
                LorreRelPurchaseInfo info = (LorreRelPurchaseInfo) purchaseInfo;
                // The success result is the purchase info's own JSON with result added, so Unity
                // receives every field LorreRel puts in it plus "result":"Success".
                SdkParam param = SdkParam.Parse(info.toJSONString());
                param.PutString("result", "Success");
                payCallback.Callback(param.toString());
            }

            @Override
            public void onFailure(LorreRelError error){
                GPSdk.CloseLoading(getActivity());
                System.out.println("gpsdk pay failed : " + error.toJSONString());
                SdkParam param = new SdkParam();
                param.PutString("result", "Error");
                param.PutString("msg", error.getMessage());
                param.PutInt("errorCode", error.getCode());
                payCallback.Callback(param.toString());
            }
        });
        System.out.println("gpsdk pay init222");
        LorreRelLogger.init(activity.getApplication());
        // Registers the Google sign-in channel that LoginActivity later asks for by type, and that
        // Login reaches when it was the last login type.
        LorreRelChannel.getInstance().addChannel(activity, LorreRelChannelType.GOOGLE, new LorreRelGoogleSignin());

        AdjustInit(activity);
        System.out.println("gpsdk pay init333");
    }

    /**
     * Reads the Adjust app token and the five secret parts from string resources. The secret parts
     * must parse as longs, or Long.parseLong throws NumberFormatException out of Init. The config
     * uses the production environment, verbose logging and sending while in the background before
     * Adjust.onCreate receives it.
     */
    private static void AdjustInit (Activity activity){
        String appToken = activity.getString(R.string.adjust_app_token);
        long secretId = Long. parseLong(activity.getString(R.string.adjust_secret_id));
        long info1 =  Long.parseLong(activity.getString(R.string.adjust_secret_info1));
        long info2 =  Long.parseLong(activity.getString(R.string.adjust_secret_info2));
        long info3 =  Long.parseLong(activity.getString(R.string.adjust_secret_info3));
        long info4 =  Long.parseLong(activity.getString(R.string.adjust_secret_info4));
        AdjustConfig config = new AdjustConfig(activity, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
        config.setAppSecret(secretId,info1,info2,info3,info4);
        config.setLogLevel( LogLevel.VERBOSE);
        config.setSendInBackground(true);

        Adjust.onCreate(config);
    }

    /**
     * Called for every purchase result from the listener set in Init; each SetPayCallback call
     * replaces it, so only the latest callback hears later purchases.
     */
    private static GPSdkCallback payCallback;
    public static void SetPayCallback(GPSdkCallback callback){
        payCallback = callback;
    }

    /**
     * Receives ShareWithPhoto results, so it must be set before the first share.
     */
    private static GPSdkCallback shareCallback;
    public static void SetShareCallback(GPSdkCallback callback){
        System.out.println("gpsdk SetShareCallback");
        shareCallback = callback;
    }

    /**
     * When LorreRel remembers a previous login channel, that channel is tried again behind a
     * loading view. Success reports the user and then asks for the SDK notice, while cancel or
     * failure falls back to the login panel. When the last type is NONE, the panel opens directly.
     */
    public static void Login(final GPSdkCallback callback) {
        final LorreRelChannelType lastLoginType = LorreRelChannel.getInstance().getLastLoginType();
        if(lastLoginType != LorreRelChannelType.NONE) {
            // 使用上次登录方式
            GPSdk.ShowLoading(getActivity());

            // Posted to the activity's UI thread, so Login can be called from a thread other than
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LorreRelChannel.getInstance().login(getActivity(), lastLoginType, new LorreRelChannelListener<LorreRelUserInfo>() {
                        @Override
                        public void onSuccess(LorreRelUserInfo userInfo) {
                            System.out.println("gpsdk auto login success ");
                            GPSdk.CloseLoading(getActivity());
                            GPSdk.MakeToast(getActivity(), R.string.GP_login_success);
                            // The login result reaches Unity before the notice request starts.
                            OnLoginSuccess(userInfo, callback);

                            // 获取 SDK 公告
                            ShowSdkNotice();
                        }
                        @Override
                        public void onCancel() {
                            System.out.println("gpsdk auto login cancel ");
                            GPSdk.CloseLoading(getActivity());
                            // 需要重新选择登录方式
                            ShowLoginPanel(callback);
                        }
                        @Override
                        public void onFailure(LorreRelError error) {
                            System.out.println("gpsdk auto login failed : " + error.getMessage());
                            GPSdk.CloseLoading(getActivity());
                            // 需要重新选择登录方式
                            ShowLoginPanel(callback);
                        }
                    });
                }
            });
        } else {
            // 选择登录方式
            ShowLoginPanel(callback);
        }
    }

    /**
     * Opens the login panel through GPSdk and maps its three outcomes onto the Success, Cancel and
     * Error JSON results.
     */
    private static void ShowLoginPanel(final GPSdkCallback callback) {
        GPSdk.ShowLoginPannel(getActivity(), new LorreRelChannelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(LorreRelUserInfo userInfo) {
                OnLoginSuccess(userInfo, callback);
            }
            @Override
            public void onCancel() {
                OnLoginCancel(callback);
            }
            @Override
            public void onFailure(LorreRelError error) {
                OnLoginFail(error, callback);
            }
        });
    }

    /**
     * userId is the LorreRel member id, while thirdUserId is the id from the login channel.
     */
    private static void OnLoginSuccess(LorreRelUserInfo userInfo, final GPSdkCallback callback){
        SdkParam param = new SdkParam();
        param.PutString("result", "Success");
        param.PutString("userId", userInfo.getMemberid());
        param.PutString("accessToken", userInfo.getToken());
        param.PutString("nickname", userInfo.getName());
        param.PutString("avatarUrl", userInfo.getProfileUrl());
        param.PutString("thirdUserId", userInfo.getUserId());
        param.PutString("email", userInfo.getEmail());
        callback.Callback(param.toString());
    }

    /**
     * The cancel message is a localized resource read through GetString, which needs getActivity
     * to return an activity.
     */
    private static void OnLoginCancel(final GPSdkCallback callback){
        SdkParam param = new SdkParam();
        param.PutString("result", "Cancel");
        param.PutString("msg", GetString(R.string.GP_login_cancel));
        callback.Callback(param.toString());
    }

    /**
     * Same result shape as the purchase, agreement and delete errors: the LorreRel message under
     * msg and its numeric code under errorCode.
     */
    private static void OnLoginFail(LorreRelError error, final GPSdkCallback callback){
        System.out.println("gpsdk login failed : " + error.toJSONString());
        SdkParam param = new SdkParam();
        param.PutString("result", "Error");
        param.PutString("msg", error.getMessage());
        param.PutInt("errorCode", error.getCode());
        callback.Callback(param.toString());
    }

    /**
     * Logs out of the current channel. Unlike the other error results, the logout Error carries no
     * msg or errorCode; the error JSON is only printed.
     */
    public static void Logout(final GPSdkCallback callback) {
        LorreRelChannel.getInstance().logout(getActivity(), new LorreRelCommonListener() {
            public void onSuccess(){
                SdkParam param = new SdkParam();
                param.PutString("result", "Success");
                callback.Callback(param.toString());
            }
            public void onFailure(LorreRelError error){
                System.out.println("gpsdk logout failed : " + error.toJSONString());
                SdkParam param = new SdkParam();
                param.PutString("result", "Error");
                callback.Callback(param.toString());
            }
        });
    }

    /**
     * Starts a purchase from JSON with productId, orderId, roleId and ext_info; a missing key
     * becomes "" through GetString. For example, {"productId":"p1"} leads to purchase("p1", "",
     * "", "", ""). The outcome never returns here; it arrives through the listener set in Init,
     * which also closes the loading view opened here.
     */
    public static void Pay(final String json_param) {
        GPSdk.ShowLoading(getActivity());
        final SdkParam param = SdkParam.Parse(json_param, "Pay");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String productId = param.GetString("productId");
                System.out.println("purchase : " + productId);
                LorreRel.getInstance().purchase(productId, param.GetString("orderId"), "", param.GetString("roleId"), param.GetString("ext_info"));
            }
        });
    }

    /**
     * Shows the agreement dialog on the UI thread. Success reports the agree and agreeNight flags
     * as JSON booleans, and failure shows the message as a toast before reporting it. The listener
     * has no cancel branch.
     */
    public static void ShowAgreement(final GPSdkCallback callback){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LorreRel.getInstance().showAgreeDialog(getActivity(), new LorreRelListener<LorreRelAgreeInfo>(){
                    @Override
                    public void onSuccess(LorreRelAgreeInfo info){
                        SdkParam param = new SdkParam();
                        param.PutString("result", "Success");
                        param.PutBoolean("agree", info.isAgree());
                        param.PutBoolean("agreeNight", info.isAgreeNight());
                        callback.Callback(param.toString());
                    }

                    @Override
                    public void onFailure(LorreRelError error){
                        System.out.println("gpsdk showAgreeDialog failed : " + error.toJSONString());
                        SdkParam param = new SdkParam();
                        param.PutString("result", "Error");
                        param.PutString("msg", error.getMessage());
                        param.PutInt("errorCode", error.getCode());
                        GPSdk.MakeToast(getActivity(), error.getMessage());
                        callback.Callback(param.toString());
                    }
                });
            }
        });
    }

    /**
     * Deletes the LorreRel member behind a loading view. Both outcomes close the view before
     * calling back, and failure also shows its message as a toast.
     */
    public static void DeleteAccount(final GPSdkCallback callback){
        GPSdk.ShowLoading(getActivity());
        LorreRelChannel.getInstance().deleteMember(getActivity(), new LorreRelCommonListener(){
            @Override
            public void onSuccess(){
                GPSdk.CloseLoading(getActivity());
                SdkParam param = new SdkParam();
                param.PutString("result", "Success");
                param.PutString("msg", "account delete Success");
                callback.Callback(param.toString());
            }

            @Override
            public void onFailure(LorreRelError error){
                GPSdk.CloseLoading(getActivity());
                System.out.println("gpsdk deleteAccount failed : " + error.toJSONString());
                SdkParam param = new SdkParam();
                param.PutString("result", "Error");
                param.PutString("msg", error.getMessage());
                param.PutInt("errorCode", error.getCode());
                GPSdk.MakeToast(getActivity(), error.getMessage());
                callback.Callback(param.toString());
            }
        });
    }

    /**
     * Sends an Adjust event whose token is the eventId value; a missing key gives an empty token.
     */
    public static void TrackEvent(final String json_param) {
        System.out.println("TrackEvent start ");
        final SdkParam param = SdkParam.Parse(json_param, "track event");

        String eventId = param.GetString("eventId");
        AdjustEvent event = new AdjustEvent(eventId);
        Adjust.trackEvent(event);
    }

    /**
     * Sends an Adjust revenue event. For example, {"eventId":"abc","amount":4.99,"currency":"USD"}
     * tracks token abc with revenue 4.99 in USD. A missing amount becomes 0.0 and a missing
     * currency becomes "".
     */
    public static void LogPurchaseEvent(final String json_param) {
        System.out.println("LogPurchaseEvent start ");
        final SdkParam param = SdkParam.Parse(json_param,"LogPurchaseEvent event");

        String eventId = param.GetString("eventId");
        System.out.println("LogPurchaseEvent eventId " + eventId);

        double amount = param.GetDouble("amount");
        String currency = param.GetString("currency");

        AdjustEvent event = new AdjustEvent(eventId);
        event.setRevenue(amount, currency);
        Adjust.trackEvent(event);
        System.out.println("LogPurchaseEvent end ");
    }

    /**
     * Sends the image at imgPath to the app named packageName with ACTION_SEND. On Android N and
     * later the file goes through a FileProvider whose authority is this app's package name plus
     * ".fileprovider"; it must be declared with a path that covers the file, or getUriForFile
     * throws. A missing file returns quietly, and any exception, including one from startActivity,
     * is printed and not rethrown.
     */
    public static void SharePhoto(String imgPath, String packageName){
        try {
            File file = new File(imgPath);
            if (!file.exists()) {
                System.out.println("不存在图片");
                return;
            } else {
                Intent imageIntent = new Intent();
                imageIntent.setAction(Intent.ACTION_SEND);
                imageIntent.setType("image/*");
                Uri imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Uses the unity_activity field directly rather than getActivity, so Init or
                    // an earlier getActivity call must already have set it.
                    imageUri = FileProvider.getUriForFile (unity_activity.getApplicationContext(),unity_activity.getPackageName() + ".fileprovider",file);
                } else {
                    imageUri = Uri.fromFile(file);
                }
                imageIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                imageIntent.setPackage(packageName);
                unity_activity.startActivity(imageIntent);
            }
        }
         catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only for a non-empty package name that PackageManager can find;
     * NameNotFoundException maps to false. On Android 11 and later the package must also be
     * visible to this app through manifest queries to be found. The method reads unity_activity
     * directly.
     */
    public static boolean checkBrowser(String packageName) {
        if(packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            unity_activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Reports Error with retCode 15 when the target package is empty or not found. Otherwise it
     * hands off to SharePhoto and reports Success, which means only that the app was found,
     * because SharePhoto's own outcome is not returned.
     */
    public static void ShareWithPhoto (final String json_param){
        System.out.println("ShareWithPhoto start ");
        final SdkParam param = SdkParam.Parse(json_param,"ShareWithPhoto event");
        String packageName = param.GetString("packageName");
        boolean isShare = checkBrowser(packageName);
        if (isShare){
            System.out.println("安装了");
            String imgPath = param.GetString("imagePath");
            SharePhoto(imgPath, packageName);

            SdkParam result = new SdkParam();
            result.PutString("result","Success");
            result.PutString("msg", "Share Success");
            shareCallback.Callback(result.toString());
        }
        else {
            System.out.println("没有安装");
            SdkParam result = new SdkParam();
            result.PutString("result","Error");
            result.PutString("msg", "Share Error");
            result.PutInt("retCode", 15);
            shareCallback.Callback(result.toString());
        }
        System.out.println("ShareWithPhoto end ");
    }

    /**
     * Asks LorreRel for its notice dialog; a scheme link tapped in it is only printed.
     */
    public static void ShowSdkNotice(){
        LorreRel.getInstance().showNotice(getActivity(), new LorreRelNoticeDialog.onSchemeListener() {
            @Override
            public void onReceive(String uri) {
                System.out.println("onSchemeListener : " + uri);
            }
        });
    }

    /**
     * Resolves a string resource through getActivity, so it needs an activity from Init or from
     * UnityPlayer.
     */
    public static String GetString(int resid){
        return getActivity().getString(resid);
    }
}
