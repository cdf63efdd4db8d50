/*
 * Robolectric tests call the static helpers the game's scripts use against game, the activity the
 * base class provides, and read the results back through Robolectric shadows. The window and
 * permission tests run a helper before and after changing what the device reports, so a helper
 * that ignored the device fails one half. The exit-dialog test shows the dialog three times from
 * one JSON request, once each for a repeat call, the negative button and the positive button. The
 * clipboard test polls, since the copy completes on another thread.
 */
package com.zenbevio.lflib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albevia.gd.TestGame;
import com.dk.clip.ClipboardTools;
import com.zenbevio.unitylib.CommonUtils;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

/** LfAndroidUtil, CommonUtils and ClipboardTools as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class UnityUtilsTest extends TestGame {
    /**
     * Carries title, content, confirmText and cancelText; the exit-dialog test ends by sending
     * only the title and expecting a JSONException, so the helper needs the other keys.
     */
    private static final String EXIT = "{\"title\":\"Quit\",\"content\":\"Leave the game?\",\"confirmText\":\"Yes\",\"cancelText\":\"No\"}";


    @Test
    public void checkFitOppoChangesTheWindowOnlyWithTheFeature() {
        int flags = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        // Cleared first so that a flag already set on the window can't pass for one CheckFitOppo
        // set; the masked check below reads 0 only if the helper left the flag alone.
        game.getWindow().clearFlags(flags);
        LfAndroidUtil.CheckFitOppo();
        assertEquals(0, game.getWindow().getAttributes().flags & flags);

        // Only after the package manager reports this feature must the same call set the flag and
        // make the status bar transparent.
        shadowOf(game.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        LfAndroidUtil.CheckFitOppo();
        assertEquals(flags, game.getWindow().getAttributes().flags & flags);
        assertEquals(Color.TRANSPARENT, game.getWindow().getStatusBarColor());
    }

    @Test
    public void getCpuGivesTheHardwareLine() throws Exception {
        // Stays null if no line contains Hardware, and the test then expects GetCPU to give null
        // as well, so it still holds on hosts whose /proc/cpuinfo lacks that line.
        String hardware = null;
        try (BufferedReader cpuinfo = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            for (String line = cpuinfo.readLine(); line != null && hardware == null; line = cpuinfo.readLine()) {
                if (line.contains("Hardware")) {
                    // Keeps everything after the first colon, leading space included: a line
                    // Hardware\t: abc gives " abc".
                    hardware = line.substring(line.indexOf(':') + 1);
                }
            }
        }
        assertEquals(hardware, LfAndroidUtil.GetCPU());
    }

    @Test
    public void versionCodeAndPhoneStatePermission() {
        assertEquals(1, LfAndroidUtil.GetBundleVersionCode());
        shadowOf(game).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LfAndroidUtil.RequestReadPhoneStatePermission();
        // With the permission already granted the helper must not ask, so no request is recorded.
        assertNull(shadowOf(game).getLastRequestedPermission());

        shadowOf(game).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LfAndroidUtil.RequestReadPhoneStatePermission();
        assertEquals(1, shadowOf(game).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void exitDialogTogglesConfirmsAndCancels() throws Exception {
        assertTrue(CommonUtils.ShowExitDialog(EXIT));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Leave the game?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // A second call while the dialog shows returns false and dismisses it, so the helper
        // toggles the dialog rather than stacking a second one.
        assertFalse(CommonUtils.ShowExitDialog(EXIT));
        assertFalse(dialog.isShowing());

        assertTrue(CommonUtils.ShowExitDialog(EXIT));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());

        assertTrue(CommonUtils.ShowExitDialog(EXIT));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());

        assertThrows(JSONException.class, () -> CommonUtils.ShowExitDialog("{\"title\":\"Quit\"}"));
    }

    /** Whether a thread that copyTextToClipboard started is still running. */
    private static boolean copying() {
        // Scans the stacks of all live threads for a frame whose class name starts with the name
        // of ClipboardTools, which also matches its nested and anonymous classes such as
        // ClipboardTools$1.
        return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().startsWith(ClipboardTools.class.getName()));
    }

    @Test
    public void clipboardGivesBackWhatWasCopied() throws Exception {
        // Clears the static clipboard field so that a value left by an earlier test can't make the
        // first read non-null.
        setStatic(ClipboardTools.class, "clipboard", null);
        ClipboardTools tools = new ClipboardTools();
        assertNull(tools.getTextFromClipboard());
        tools.copyTextToClipboard(game, "invite-42");
        // Polls at most 50 times, 50 ms apart, about 2.5 s in all; a timeout shows up as the
        // mismatch in the assertion below.
        for (int i = 0; i < 50 && tools.getTextFromClipboard() == null; i++) {
            Thread.sleep(50);
        }
        assertEquals("invite-42", tools.getTextFromClipboard());
        // Waits the same way for the copying thread to end, so no ClipboardTools work is still
        // running when the test finishes.
        for (int i = 0; i < 50 && copying(); i++) {
            Thread.sleep(50);
        }
        assertFalse(copying());

        String apk = tools.GetApkAbsPath(game);
        assertEquals(game.getApplicationInfo().sourceDir, apk);
        assertNotEquals("error", apk);
    }
}
