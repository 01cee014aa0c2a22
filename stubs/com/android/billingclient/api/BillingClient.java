/*
 * Stand-in for Google Play Billing (billing is not rebuilt here): every purchase answers
 * BILLING_UNAVAILABLE, unpaid, on the main thread. Only a test's own call to setPaidForTest makes
 * it answer paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static boolean paidForTest;
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        int responseCode = paidForTest ? BillingResponse.OK : BillingResponse.BILLING_UNAVAILABLE;
        List<Purchase> purchases = paidForTest ? Collections.singletonList(new Purchase(params.getSku())) : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesUpdated(responseCode, purchases));
        return responseCode;
    }

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A null listener is accepted here, while the library's Builder throws
         * IllegalArgumentException without one.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
