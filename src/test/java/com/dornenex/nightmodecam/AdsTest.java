/*
 * Drives MainActivity's ad timing through the looper clock: idle advances the main looper by whole
 * seconds and runs every task that falls due. The tests read lastAdShown and mInterstitialAd by
 * reflection. They take an unchanged lastAdShown after a SHOW_AD request to mean that no ad was
 * shown.
 */
package com.dornenex.nightmodecam;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.dornenex.nightmodecam.utils.AppManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdsTest extends CameraScreenTest {

    @Test
    public void interstitialShowsTenSecondsAfterStartThenFortySecondsApart() {
        start();
        idle(9);
        // At 9 s no ad has been shown, so lastAdShown keeps its initial 0; the first ad appears at
        // the 10 s mark.
        assertEquals(0L, (long) get(activity, "lastAdShown"));
        idle(1);
        long first = get(activity, "lastAdShown");
        assertTrue(first > 0 && AppManager.getInstance().isAdShowed);
        // The interstitial reports loaded after the show, ready for the next request.
        assertTrue(((InterstitialAd) get(activity, "mInterstitialAd")).isLoaded());

        // The first ad shows at 10 s. A request at 40 s comes 30 s later and is refused; one at 51
        // s comes 41 s later and is shown.
        idle(30);
        assertEquals(first, requestAd());
        idle(11);
        assertTrue(requestAd() > first);
    }

    @Test
    public void afterAnEarlierAdTheScreenWaitsTwentySecondsAndNoneShowsWhileRecording() {
        // Marks an ad as already shown in this process, so at 10 s the screen sets lastAdShown
        // itself instead of showing an ad.
        AppManager.getInstance().isAdShowed = true;
        start();
        idle(10);
        long backDated = get(activity, "lastAdShown");
        assertEquals(backDated, requestAd());
        // A request 11 s into the recording is still refused, although the wait has passed by
        // then.
        click(R.id.layChangeCameraType);
        click(R.id.btnRecord);
        idle(11);
        assertEquals(backDated, requestAd());
        click(R.id.btnRecord);
        // Once recording stops, the next request shows an ad.
        assertTrue(requestAd() > backDated);
    }

    @Test
    public void aFailedLoadIsRetriedTenSecondsLater() {
        // Ads are marked removed before start, and the test still expects the interstitial to load
        // and to be retried after a failure.
        AppManager.getInstance().isAdsRemoved = true;
        start();
        InterstitialAd ad = get(activity, "mInterstitialAd");
        idle(0);
        // loaded is cleared before the failure is reported, so isLoaded reflects only the retry; 3
        // is simply the error code handed to the listener.
        ReflectionHelpers.setField(ad, "loaded", false);
        ((AdListener) get(ad, "adListener")).onAdFailedToLoad(3);
        // Nine seconds after the failure nothing has loaded; by ten the retry has.
        idle(9);
        assertFalse(ad.isLoaded());
        idle(1);
        assertTrue(ad.isLoaded());
    }

    @Test
    public void rewardedVideoRemovesAdsAndTheButton() {
        start();
        click(R.id.btnRemoveAds);
        clickInPanel(R.id.btnWatchVideo);
        // The reward arrives during clickInPanel's idling, so its time is already stored when this
        // check runs.
        assertTrue(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
        assertEquals(View.GONE, view(R.id.btnRemoveAds).getVisibility());
        assertNull(panel());
        idle(10);
        assertFalse(AppManager.getInstance().isAdShowed);

        // Another 24 h on top of the 10 s puts the stored reward time beyond REWARD_DURATION.
        idle(24 * 60 * 60);
        assertFalse(AppManager.getInstance().isAdsRemovedWithRewardedVideo());
    }

    @Test
    public void purchaseAnswersUnpaidUnlessATestPays() {
        start();
        click(R.id.btnRemoveAds);
        clickInPanel(R.id.btnPurchase);
        // Without the paid flag the purchase answers unpaid: the toast shows and the panel stays
        // open, so the second click below reaches the same panel.
        assertEquals("The purchase was not completed.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance().isAdsRemoved);
        assertEquals(View.VISIBLE, view(R.id.btnRemoveAds).getVisibility());

        BillingClient.setPaidForTest(true);
        clickInPanel(R.id.btnPurchase);
        assertTrue(AppManager.getInstance().isAdsRemoved);
        assertEquals(View.GONE, view(R.id.btnRemoveAds).getVisibility());
        assertNull(panel());
    }

    private long requestAd() {
        AdActivity.showAd(activity);
        idle(0);
        return get(activity, "lastAdShown");
    }

    private void clickInPanel(int id) {
        idle(0);
        // Idling first lets the panel's fragment transaction run, so getView is not null; idling
        // afterwards runs whatever the click posted.
        panel().getView().findViewById(id).performClick();
        idle(0);
    }

    private Fragment panel() {
        // Returns null once the panel has been popped.
        return activity.getSupportFragmentManager().findFragmentById(R.id.adRemovalContainer);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
