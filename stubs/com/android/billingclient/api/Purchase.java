/*
 * Stand-in for Google Play Billing's Purchase (billing is not rebuilt here).
 */
package com.android.billingclient.api;

public class Purchase {

    private final String sku;

    /**
     * Holds only the SKU; the library parses JSON.
     */
    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
