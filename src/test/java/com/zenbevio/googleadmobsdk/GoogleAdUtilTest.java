/*
 * Exercises GoogleAdUtil with the variant g game running from TestGame, where the rewarded ad
 * shows as a dialog with an earn button and a close button. Init answers once the looper is idled.
 * A rewarded load shows the ad: a reward answers Success and a later close answers End, while a
 * close without a reward answers Cancel. Loads made while an ad is showing do not open a second
 * ad, and failed loads or shows answer Error with a toast.
 */
package com.zenbevio.googleadmobsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.albevia.gd.TestGame;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** GoogleAdUtil as the game calls it, with the game's activity started. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAdUtilTest extends TestGame {
    private static final String AD_UNIT = "ca-app-pub-0000000000000000/0000000000";


    /** The placeholder ad's buttons: earn the reward, close. */
    private ViewGroup showingAd() {
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Returns the container, so callers pick a button by child index.
        return (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void initAnswersEachAdapter() throws Exception {
        GoogleAdUtil.Init(answers::add);
        idle();
        JSONObject init = answer(0);
        assertEquals("Success", init.getString("result"));
        // Besides result there is exactly one more key, so an added or dropped field fails the
        // test.
        assertEquals(2, init.length());
    }

    @Test
    public void rewardThenCloseAnswersSuccessThenEnd() throws Exception {
        GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add);
        // A second load while the first is pending must not open another dialog.
        GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add);
        idle();
        ViewGroup ad = showingAd();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // A load from another thread, as the engine would call it, is joined and then idled so
        // that anything it posted runs.
        Thread engine = new Thread(() -> GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add));
        engine.start();
        engine.join();
        idle();
        // Both extra loads give a toast, and the latest one says an ad is already showing.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(game.getString(R.string.AD_WAS_SHOWING), ShadowToast.getTextOfLatestToast());

        ad.getChildAt(0).performClick();
        // The reward answers at once with the reward's id and amount, before the ad is closed.
        assertEquals("{\"result\":\"Success\",\"msg\":\"get reward\",\"rewardId\":\"coins\",\"rewardAmount\":10}", answers.get(0));
        ad.getChildAt(1).performClick();
        idle();
        assertEquals("End", answer(1).getString("result"));
        // Closing after a reward adds only End; no Cancel follows.
        assertEquals(2, answers.size());
    }

    @Test
    public void closeUnrewardedAnswersCancelAndLoadsAgain() throws Exception {
        GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add);
        idle();
        showingAd().getChildAt(1).performClick();
        idle();
        // Closing without a reward answers Cancel.
        assertEquals("{\"result\":\"Cancel\",\"msg\":\"User Cancel\"}", answers.get(0));

        // After that close, a new load shows an ad again.
        GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add);
        idle();
        assertTrue(showingAd().isShown());
    }

    @Test
    public void failedLoadOrShowAnswersError() throws Exception {
        // This load fails, and its error code and message are also shown as a toast in the form
        // code: msg.
        GoogleAdUtil.LoadRewardAd("", answers::add);
        idle();
        assertEquals("Error", answer(0).getString("result"));
        assertEquals(answer(0).getInt("errorCode") + ": " + answer(0).getString("msg"), ShadowToast.getTextOfLatestToast());

        // Once the activity is finishing, the next show fails with an error code different from
        // the load failure's.
        game.finish();
        GoogleAdUtil.LoadRewardAd(AD_UNIT, answers::add);
        idle();
        assertEquals("Error", answer(1).getString("result"));
        assertFalse(answer(0).getInt("errorCode") == answer(1).getInt("errorCode"));
    }
}
