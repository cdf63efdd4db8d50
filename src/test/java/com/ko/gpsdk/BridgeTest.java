/*
 * Makes the bridge calls the game uses after start, with variant g already running from TestGame.
 * It covers pay through a shadowed LorreRel, the agreement dialog, the notice list, Adjust events
 * and photo sharing. Each test registers answers::add as the callback, so every answer lands in
 * order, and then reads fields from the JSON. The pay test also checks that the loading overlay is
 * gone after each answer.
 */
package com.ko.gpsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albevia.gd.TestGame;

import io.lorrerel.common.LorreRel;
import io.lorrerel.common.LorreRelPurchaseInfo;
import io.lorrerel.common.LorreRelPurchaseListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The bridge calls that the game makes once it has started. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest extends TestGame {
    /**
     * Looks only at the direct children of the content frame, so a LoadingView nested deeper would
     * not count.
     */
    private boolean loadingShows() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof LoadingView) {
                return true;
            }
        }
        return false;
    }

    /** LorreRel with a store behind it: a purchase answers as the test says, or unpaid, as the stand-in does, until it says. */
    @Implements(LorreRel.class)
    public static class ShadowStoreLorreRel {
        /**
         * Static, so a value set by one test stays until it is changed; null sends every purchase
         * to LorreRel's own code.
         */
        static String storeAnswer;
        @RealObject
        private LorreRel lorreRel;

        @Implementation
        protected void purchase(String productId, String orderId, String extra, String roleId, String extInfo) {
            // Reads the listener that LorreRel holds privately, so the shadow answers through the
            // same listener the game registered.
            LorreRelPurchaseListener listener = ReflectionHelpers.getField(lorreRel, "purchaseListener");
            if ("paid".equals(storeAnswer)) {
                // The purchase info is built by reflection from productId, orderId, roleId and
                // extInfo; extra is not passed on.
                listener.onSuccess(ReflectionHelpers.callConstructor(LorreRelPurchaseInfo.class, from(String.class, productId),
                        from(String.class, orderId), from(String.class, roleId), from(String.class, extInfo)));
            } else if ("cancelled".equals(storeAnswer)) {
                listener.onCancel();
            } else {
                // Any other value, including null, calls LorreRel's own purchase through the
                // @Direct reflector, which bypasses this shadow instead of calling it again.
                reflector(StandIn.class, lorreRel).purchase(productId, orderId, extra, roleId, extInfo);
            }
        }

        @ForType(LorreRel.class)
        interface StandIn {
            @Direct
            void purchase(String productId, String orderId, String extra, String roleId, String extInfo);
        }
    }

    @Test
    @Config(shadows = ShadowStoreLorreRel.class)
    public void payAnswersUnpaidPaidAndCancelled() throws Exception {
        GPSdkUtil.SetPayCallback(answers::add);
        // The same order is used for all three calls, and the paid answer must echo these four
        // fields in this order.
        String order = "{\"productId\":\"gem_10\",\"orderId\":\"o-1\",\"roleId\":\"r-1\",\"ext_info\":\"x\"}";
        // With no store answer set, the first call answers Error with ERROR_UNPAID.
        GPSdkUtil.Pay(order);
        assertEquals("Error", answer(0).getString("result"));
        assertEquals(LorreRel.ERROR_UNPAID, answer(0).getInt("errorCode"));
        // The spinner must be removed once the answer is out, after an error just as after a
        // success.
        assertFalse(loadingShows());

        ShadowStoreLorreRel.storeAnswer = "paid";
        GPSdkUtil.Pay(order);
        // The paid answer is the order's own fields with result Success appended; it is compared
        // as an exact string, so key order counts.
        assertEquals("{\"productId\":\"gem_10\",\"orderId\":\"o-1\",\"roleId\":\"r-1\",\"ext_info\":\"x\",\"result\":\"Success\"}", answers.get(1));
        assertFalse(loadingShows());

        ShadowStoreLorreRel.storeAnswer = "cancelled";
        GPSdkUtil.Pay(order);
        // A cancel answer carries the GP_pay_cancel text as msg.
        assertEquals(game.getString(R.string.GP_pay_cancel), answer(2).getString("msg"));
        assertEquals("Cancel", answer(2).getString("result"));
    }

    @Test
    public void agreementAnswersAsTickedOrErrorWhenCancelled() throws Exception {
        GPSdkUtil.ShowAgreement(answers::add);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Ticks only the first list item, which gives agree true and agreeNight false in the
        // answer.
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click posts the answer, and idling runs it before it is read.
        idle();
        assertEquals("{\"result\":\"Success\",\"agree\":true,\"agreeNight\":false}", answers.get(0));

        GPSdkUtil.ShowAgreement(answers::add);
        // Cancelling the dialog counts as an error, and its msg is also shown as a toast.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertEquals("Error", answer(1).getString("result"));
        assertEquals(answer(1).getString("msg"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappedNoticeLinkReachesTheListener() {
        // Registers one notice so the list dialog has an entry to tap.
        LorreRel.getInstance().addNotice("Event", "gd://event/1");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The scheme listener only prints, so standard output is captured to see that the tap
        // reached it; autoflush makes each print visible at once.
        System.setOut(new PrintStream(printed, true));
        try {
            GPSdkUtil.ShowSdkNotice();
            // The notices sit in the first child of the dialog's content frame, one view per
            // notice in order.
            ViewGroup notices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Event", ((TextView) notices.getChildAt(0)).getText().toString());
            notices.getChildAt(0).performClick();
        } finally {
            // Restored in finally so that a failed assertion cannot leave standard output
            // redirected for later tests.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("onSchemeListener : gd://event/1"));
    }

    @Test
    public void eventsReachAdjustsQueue() throws Exception {
        GPSdkUtil.TrackEvent("{\"eventId\":\"lvl001\"}");
        GPSdkUtil.LogPurchaseEvent("{\"eventId\":\"buy001\",\"amount\":4.99,\"currency\":\"USD\"}");
        // Adjust keeps its pending packages in this file under the app's files directory.
        File queue = new File(game.getFilesDir(), "AdjustIoPackageQueue");
        String queued = "";
        // Polls at most 100 times, 100 ms apart (about ten seconds in all), and stops once the
        // later event appears, because the queue is written off the test thread.
        for (int i = 0; i < 100 && !queued.contains("buy001"); i++) {
            idle();
            Thread.sleep(100);
            // Read as ISO-8859-1 so that every byte decodes and the ASCII ids, amount and currency
            // can be found in the text.
            queued = queue.exists() ? new String(Files.readAllBytes(queue.toPath()), StandardCharsets.ISO_8859_1) : "";
        }
        assertTrue(queued.contains("lvl001"));
        assertTrue(queued.contains("buy001"));
        assertTrue(queued.contains("4.99"));
        assertTrue(queued.contains("USD"));
    }

    @Test
    public void shareSendsTheImageToAnInstalledAppOnly() throws Exception {
        GPSdkUtil.SetShareCallback(answers::add);
        File image = new File(game.getFilesDir(), "shot.png");
        // A one-byte file is enough, because the test checks where the image is sent, not what it
        // contains.
        Files.write(image.toPath(), new byte[]{1});
        String share = "{\"packageName\":\"com.example.chat\",\"imagePath\":\"" + image.getPath() + "\"}";
        GPSdkUtil.ShareWithPhoto(share);
        assertEquals("Error", answer(0).getString("result"));
        // Before the target package is installed, the share fails with retCode 15.
        assertEquals(15, answer(0).getInt("retCode"));

        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        // Installing the package into the shadow PackageManager makes the same request succeed.
        shadowOf(game.getPackageManager()).installPackage(chat);
        GPSdkUtil.ShareWithPhoto(share);
        assertEquals("Success", answer(1).getString("result"));
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("com.example.chat", sent.getPackage());
        // The stream is a content URI from the variant g file provider that maps the files
        // directory to a files path segment.
        assertEquals(Uri.parse("content://com.albevia.gd.g.fileprovider/files/shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
