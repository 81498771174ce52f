package com.fenvabex.iap;

/**
 * Whether the player has bought the ad-free game. Unpaid until the purchase flow records a purchase.
 */
public final class PurchaseRule {
    private static final PurchaseRule instance = new PurchaseRule();

    private boolean purchased;

    public static PurchaseRule getInstance() {
        return instance;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }
}
