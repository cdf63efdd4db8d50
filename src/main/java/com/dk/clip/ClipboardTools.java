/*
 * Copies plain text to the system clipboard, reads it back, and looks up the path of the installed
 * APK. The ClipboardManager lives in a static field that only copyTextToClipboard assigns. As a
 * result, getTextFromClipboard returns null until a copy has run in this process.
 */
package com.dk.clip;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class ClipboardTools {

    /**
     * Shared by every instance and assigned on the copy thread.
     */
    public static ClipboardManager clipboard;

    /**
     * Each call starts a new thread and prepares a Looper on it so the Handler can be built there.
     * The Looper quits once the clip is set, so the thread ends after its copy.
     */
    public void copyTextToClipboard(final Context activity, final String str) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker thread has no Looper of its own, so one is prepared before a Handler
                // is built on it.
                Looper.prepare();
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                        //创建剪贴板内容
                        ClipData data = ClipData.newPlainText("data", str);
                        clipboard.setPrimaryClip(data);
                        Looper.myLooper().quit();
                    }
                }.sendMessage(new Message());
                // 开启消息循环
                Looper.loop();
            }
        }).start();
    }

    /**
     * Returns null when no copy has set the field, when the clipboard is empty, or when its clip
     * is not plain text; otherwise it returns the text of the first item.
     */
    public String getTextFromClipboard() {
        String ret = null;
        if (clipboard != null && clipboard.hasPrimaryClip()) {
            if (clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ret = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            }
        }
        return ret;
    }

    /**
     * The context is cast to Activity without a check. The method returns "error" when the package
     * lookup fails, and otherwise the sourceDir from this app's own ApplicationInfo.
     */
    public String GetApkAbsPath(Object context){
        String path ="error";
        Activity activity = (Activity)context;

        try {
            path = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.v(" GetApkAbsPath","getapkpath failed");
            return path;
        }

        Log.v("GetApkAbsPath","getapkpath success,path:"+path);
        return  path;

    }

}
