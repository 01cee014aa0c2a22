/*
 * Offers two ways to remove ads. Watch video loads a rewarded ad and shows it as soon as it has
 * loaded; on the reward, AppManager records the time. Purchase starts the billing flow for
 * remove_ads and stores the purchase when the result lists that SKU. Both paths then call
 * adsRemoved, which runs the caller's callback before popping the panel. A failed or cancelled
 * purchase only shows a toast and leaves the panel open.
 */
package com.dornenex.nightmodecam;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dornenex.nightmodecam.utils.AppManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

/**
 * Panel over the camera screen that removes ads: for a while after a rewarded video, or for good
 * after the purchase. After either it runs the callback and closes.
 */
public class RemoveAdsFragment extends Fragment implements RewardedVideoAdListener, PurchasesUpdatedListener {

    /**
     * Compared with each purchase's SKU in onPurchasesUpdated; it is package-visible, so other
     * classes in this package can use the same id.
     */
    static final String SKU_REMOVE_ADS = "remove_ads";
    private Runnable callback;
    private RewardedVideoAd rewardedVideoAd;
    private BillingClient billingClient;

    /**
     * The callback goes into a plain field, not into the arguments. Create the panel only through
     * this method: the default constructor leaves callback null, and adsRemoved then only closes.
     */
    public static RemoveAdsFragment getInstance(Runnable callback) {
        RemoveAdsFragment fragment = new RemoveAdsFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_remove_ads, container, false);
        // Both objects are created with the view and report back to this fragment, which is the
        // listener for each.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        billingClient = BillingClient.newBuilder(getActivity()).setListener(this).build();

        view.findViewById(R.id.btnWatchVideo).setOnClickListener(v ->
                rewardedVideoAd.loadAd(getString(R.string.rewarded_ad_unit_id), new AdRequest.Builder().build()));
        view.findViewById(R.id.btnPurchase).setOnClickListener(v -> billingClient.launchBillingFlow(getActivity(),
                BillingFlowParams.newBuilder().setSku(SKU_REMOVE_ADS).build()));
        view.findViewById(R.id.btnClose).setOnClickListener(v -> close());
        return view;
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Showing as soon as loading ends means one tap on btnWatchVideo both loads and plays the
        // video.
        rewardedVideoAd.show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        AppManager.getInstance().setRewardedVideoWatched();
        adsRemoved();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        // Any code other than OK, a null list, or a list without remove_ads (a user cancel, for
        // example) falls through to the toast.
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_REMOVE_ADS.equals(purchase.getSku())) {
                    AppManager.getInstance().setAdsRemoved();
                    adsRemoved();
                    // Returns at the first match, so a list holding the SKU twice removes ads once
                    // and never shows the toast.
                    return;
                }
            }
        }
        Toast.makeText(getActivity(), "The purchase was not completed.", Toast.LENGTH_SHORT).show();
    }

    private void adsRemoved() {
        // The callback is lost when the system recreates the fragment.
        if (callback != null) callback.run();
        close();
    }

    private void close() {
        // Pops the top back-stack entry, which closes the panel when the panel's own addition is
        // that entry.
        getFragmentManager().popBackStack();
    }
}
