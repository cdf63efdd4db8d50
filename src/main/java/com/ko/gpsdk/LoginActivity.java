/*
 * Shows a login panel whose single button signs in through LorreRel's Google channel, and asks for
 * the SDK notice when the panel is created. LoginCallBack must run before the activity starts; it
 * puts the same listener into two static fields. _callback gets onCancel when the panel is left by
 * back, by going to the background or by destruction, and is cleared after that. _callback_back
 * gets the user on success. Cancel or failure of the login calls GPSdk.ShowLoginPannel again with
 * _callback.
 */
package com.ko.gpsdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.channel.LorreRelChannelListener;
import io.lorrerel.channel.LorreRelChannelType;
import io.lorrerel.channel.LorreRelUserInfo;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelError;
import io.lorrerel.common.LorreRelNoticeDialog;

import java.util.List;

public class LoginActivity extends AppCompatActivity {
    /**
     * Listener for cancel; it is nulled after firing, so one LoginCallBack yields at most one
     * cancel from the lifecycle methods.
     */
    private static LorreRelChannelListener _callback;
    /**
     * Listener for success; the lifecycle methods never clear it, so a login that completes after
     * onStop or onDestroy has cleared _callback still reaches the caller.
     */
    private static LorreRelChannelListener _callback_back;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginpanel);

        Button btn_login = findViewById(R.id.buttonLogin);
        btn_login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Login();
            }
        });

        // 获取 SDK 公告
        LorreRel.getInstance().showNotice(this, new LorreRelNoticeDialog.onSchemeListener() {
            @Override
            public void onReceive(String uri) {
                System.out.println("onSchemeListener : " + uri);
            }
        });
    }

    private void Login(){
        // Moves the task to the back before the Google login begins, which leads to onStop running
        // while the login is in progress.
        moveTaskToBack(true);
        GPSdk.ShowLoading(GPSdkUtil.getActivity());
        LorreRelChannel.getInstance().login(GPSdkUtil.getActivity(), LorreRelChannelType.GOOGLE, new LorreRelChannelListener<LorreRelUserInfo>() {
            @Override
            public void onSuccess(final LorreRelUserInfo userInfo) {
                // Both fields are nulled in this same callback, before the onDestroy that finish
                // schedules, so a successful login sends no cancel afterwards.
                finish();
                GPSdk.CloseLoading(GPSdkUtil.getActivity());
                GPSdk.MakeToast(GPSdkUtil.getActivity(), R.string.GP_login_success);

                _callback_back.onSuccess(userInfo);
                _callback_back = null;
                _callback = null;
            }
            @Override
            public void onCancel() {
                GPSdk.ShowLoginPannel(GPSdkUtil.getActivity(), _callback);
                GPSdk.CloseLoading(GPSdkUtil.getActivity());
                GPSdk.MakeToast(LoginActivity.this, R.string.GP_login_cancel);
            }
            @Override
            public void onFailure(LorreRelError rError) {
                GPSdk.ShowLoginPannel(GPSdkUtil.getActivity(), _callback);
                Toast.makeText(getApplicationContext(), rError.getMessage(), Toast.LENGTH_SHORT).show();
                GPSdk.CloseLoading(GPSdkUtil.getActivity());
            }
        });
    }

    /**
     * Replaces both listeners and must be called before the panel is shown.
     */
    public static void LoginCallBack(LorreRelChannelListener callback){
        System.out.println("LoginActivity LoginCallBack");
        _callback = callback;
        _callback_back = callback;
    }

    @Override
    public void onBackPressed() {
        System.out.println("LoginActivity onBackPressed");
        super.onBackPressed();
        // Cancel fires once and _callback is nulled, so the onDestroy that follows the back press
        // does not send it again.
        if(_callback != null) {
            _callback.onCancel();
        }
        _callback = null;
    }

    @Override
    protected void onStop() {
        //activity切换到后台或者Activity被覆盖, 会执行这个方法
        super.onStop();
        // 判断是否切换到后台了
        if (!isRunningForeground()) {
            System.out.println("切到后台了");
            finish();
            if(_callback != null) {
                _callback.onCancel();
            }
            _callback = null;
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        if(_callback != null) {
            _callback.onCancel();
        }
        _callback = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Main onActivityResult with Login: " + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Scans the running processes for this app's process name at IMPORTANCE_FOREGROUND and returns
     * false if none matches.
     */
    public boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        String currentProcessName = getApplicationInfo().processName;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if(appProcess.processName.equals(currentProcessName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
