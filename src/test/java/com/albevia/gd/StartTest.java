/*
 * Runs each test once per MainActivity variant, g then o, checking the storage permission flow at
 * start and the forwarding of lifecycle calls. A start without storage shows an agreement dialog.
 * Agreeing requests only the permissions still missing, with code 351, and disagreeing finishes
 * the activity. A denied result with rationale asks again with code 826, and a denial without
 * rationale offers the app's settings page. The helpers assert a dialog's message before clicking
 * it, and they idle the looper after each click so that posted work completes.
 */
package com.albevia.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import com.ko.gpsdk.GPSdkUtil;
import com.ko.gpsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

/** Both starts: the permission check, its results, and the lifecycle forwarding. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StartTest {
    /**
     * Result value passed to onRequestPermissionsResult to simulate each refusal.
     */
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> variants() {
        // Each row becomes the single constructor argument, and the name pattern labels each run
        // by its class.
        return Arrays.asList(new Object[][]{{com.albevia.gd.g.MainActivity.class}, {com.albevia.gd.o.MainActivity.class}});
    }

    private final Class<? extends Activity> variant;

    public StartTest(Class<? extends Activity> variant) {
        this.variant = variant;
    }

    /**
     * Fails unless the newest AlertDialog is showing and its message equals the given string
     * resource, so a test cannot act on the wrong dialog.
     */
    private static AlertDialog latestDialog(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(messageId), message.getText().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // A click can post work such as a permission request or a dismissal, so idling lets it run
        // before the test inspects the result.
        TestGame.idle();
    }

    @Test
    public void startAsksForMissingStorageOnAgree() {
        Activity activity = TestGame.start(variant, false).get();
        // The started activity is registered with GPSdkUtil during setup.
        assertSame(activity, GPSdkUtil.getActivity());
        // READ is granted after start but before agreeing, so the request that follows must list
        // only what is left: {READ, WRITE} minus READ gives {WRITE}.
        shadowOf(activity.getApplication()).grantPermissions(TestGame.STORAGE[0]);
        click(latestDialog(R.string.GP_permission_content_1), AlertDialog.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(351, request.requestCode);
        assertArrayEquals(new String[]{TestGame.STORAGE[1]}, request.requestedPermissions);
    }

    @Test
    public void disagreeFinishesAndGrantedAsksNothing() {
        Activity refused = TestGame.start(variant, false).get();
        click(latestDialog(R.string.GP_permission_content_1), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(refused.isFinishing());

        // Clears the recorded dialogs so that the null check below sees only dialogs from the
        // second start.
        ShadowAlertDialog.reset();
        Activity granted = TestGame.start(variant, true).get();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(granted).getLastRequestedPermission());
    }

    @Test
    public void refusalAsksAgainOrOpensSettings() {
        Activity activity = TestGame.start(variant, false).get();
        PackageManager pm = activity.getPackageManager();
        // With rationale allowed for READ, a double denial asks again instead of sending the user
        // to settings.
        shadowOf(pm).setShouldShowRequestPermissionRationale(TestGame.STORAGE[0], true);
        // Delivers the result as Android would after the 351 request, with both permissions
        // denied.
        activity.onRequestPermissionsResult(351, TestGame.STORAGE, new int[]{DENIED, DENIED});
        click(latestDialog(R.string.GP_permission_content_1), AlertDialog.BUTTON_POSITIVE);
        // The repeated request carries a different code, 826, which the next result must use.
        assertEquals(826, shadowOf(activity).getLastRequestedPermission().requestCode);

        // With rationale now off, the second denial leads to the dialog with the second message,
        // which offers settings.
        shadowOf(pm).setShouldShowRequestPermissionRationale(TestGame.STORAGE[0], false);
        activity.onRequestPermissionsResult(826, TestGame.STORAGE, new int[]{DENIED, DENIED});
        AlertDialog settings = latestDialog(R.string.GP_permission_content_2);
        click(settings, AlertDialog.BUTTON_POSITIVE);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, opened.getAction());
        // The settings page is addressed by a package-scheme URI built from this app's package
        // name.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), opened.getData());
        // The dialog closes once the user is sent to settings.
        assertFalse(settings.isShowing());
    }

    @Test
    public void lifecycleReachesThePlatform() {
        ActivityController<? extends Activity> game = TestGame.start(variant, true);
        // Delivers a cancelled result for request code 39721, which must then appear in the
        // platform's log lines.
        shadowOf(game.get()).callOnActivityResult(39721, Activity.RESULT_CANCELED, null);
        game.stop().destroy();
        StringBuilder log = new StringBuilder();
        // Only lines logged under the LorreRel tag are joined, one per line, so the expected block
        // can be matched as a substring.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LorreRel")) {
            log.append(item.msg).append('\n');
        }
        // The order is checked: start and resume, then the result in two lines, then stop and
        // destroy. contains allows other lines before or after the block.
        String expected = "chat start\nonStart\nonResume\n"
                + "onActivityResult - requestCode : 39721, resultCode : 0\nonActivityResult 39721\n"
                + "chat stop\nchannel onDestroy\nonDestroy\n";
        assertTrue(log.toString(), log.toString().contains(expected));
    }
}
