/*
 * Hosts the Unity player and relays lifecycle and activity-result events to the LorreRel
 * singletons, and requires external storage read and write permissions from creation on. A missing
 * permission opens an explanation dialog. Its agree button requests only the permissions still
 * denied, and the result handler either asks again under a second request code or, when the system
 * prompt is suppressed, offers a dialog that opens app settings. Declining in either dialog
 * finishes the activity.
 */
package com.albevia.gd.o;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ko.gpsdk.GPSdk;
import com.ko.gpsdk.GPSdkDialogCallback;
import com.ko.gpsdk.GPSdkUtil;
import com.unity3d.player.UnityPlayerActivity;

import io.lorrerel.channel.LorreRelChannel;
import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelChat;

import java.util.ArrayList;
import java.util.List;

/**
 * Unity activity that passes lifecycle and result callbacks to LorreRel and asks for external
 * storage read and write when created.
 */
public class MainActivity extends UnityPlayerActivity {


    /**
     * The two request codes let onRequestPermissionsResult tell a first request from one repeated
     * after a denial; both are handled the same way.
     */
    private static final int PERMISSION_REQUEST = 351;
    private static final int PERMISSION_REQUEST_AGAIN = 826;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GPSdkUtil.Init(this);
        String[] permissionList = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // False as soon as one permission is not granted; when both are already granted the
        // permission dialogs never appear.
        if (!CheckPermissionAllAllowed(permissionList))
            RequestPermission(PERMISSION_REQUEST);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged before the result is forwarded.
        System.out.println("gpsdk one onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to both LorreRelChannel and LorreRel.
        LorreRelChannel.getInstance().onActivityResult(this, requestCode, resultCode, data);
        LorreRel.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Chat starts here and stops in onStop, keeping it tied to the visible period of the
        // activity.
        LorreRelChat.getInstance().start();
        LorreRel.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LorreRel.getInstance().onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LorreRelChat.getInstance().stop();
    }

    @Override
    protected void onPause() {
        // Only the base behaviour runs on pause; LorreRel receives no pause call.
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LorreRelChannel.getInstance().onDestroy();
        LorreRel.getInstance().onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Each permission is logged beside its grant result; the two arrays line up by index.
        for (int i = 0; i < permissions.length; i++) {
            System.out.println(permissions[i] + "-" + grantResults[i]);
        }

        // Any other request code passes through with logging only.
        if (requestCode == PERMISSION_REQUEST || requestCode == PERMISSION_REQUEST_AGAIN) {
            for (int i = 0; i < permissions.length; i++) {
                //퍼미션이 거부된 경우
                if (grantResults.length > 0 && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    System.out.println("user refuse the permission : " + grantResults[i]);
                    // False after a denial means the user blocked further prompts, so only the
                    // settings dialog can lead to a grant; true means a normal re-request is still
                    // possible.
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!showRequestPermission) {
                        System.out.println("request permission again : " + permissions[i]);
                        //다시 보지 않기를 체크한 경우
                        GPSdk.ShowOpenPermissionDialog(this, new GPSdkDialogCallback() {
                            @Override
                            public void Callback(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                    } else {
                        //권한을 다시 요청한다.
                        RequestPermission(PERMISSION_REQUEST_AGAIN);
                    }
                    break;
                }

            }
        }


    }

    /**
     * Returns false at the first permission not granted and true otherwise, including for an empty
     * array.
     */
    private boolean CheckPermissionAllAllowed(String[] permissions) {

        //Linear Search
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            } else {
                System.out.println(permissions[i] + " permission allowed");
            }
        }

        return true;
    }

    /**
     * The dialog's agree button triggers the request with this code, while its disagree button
     * finishes the activity, so the request only happens after consent.
     */
    private void RequestPermission(final int resultCode) {

        //권한 요청을 과정을 진행하지 않았거나 일부 권한을 추가로 요청할 경우 요청 다이얼로그 팝업을 띄운다.
        GPSdk.ShowPermissionDialog(this, new GPSdkDialogCallback() {
            @Override
            public void Callback(DialogInterface dialog, int which) {
                dialog.dismiss();
                String[] permList = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                CheckRequestPermission(permList, resultCode);
            }
        });

    }


    /**
     * Only permissions still not granted are requested. For example, if read was granted and write
     * denied, the array passed is just write. An empty list skips the request, so no result
     * callback arrives.
     */
    private void CheckRequestPermission(String[] permList, int resultCode) {
        List<String> denyList = new ArrayList<>();
        for (int i = 0; i < permList.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permList[i]) != PackageManager.PERMISSION_GRANTED) {
                denyList.add(permList[i]);
            }
        }
        if (!denyList.isEmpty())
            ActivityCompat.requestPermissions(this, denyList.toArray(new String[0]), resultCode);
    }


}
