/*
 * Stand-in for the MoPub SDK (not served by any registry): the reward of a rewarded video, whether
 * it was earned and its amount.
 */
package com.mopub.common;

public class MoPubReward {
    private final boolean successful;
    private final int amount;

    public MoPubReward(boolean successful, int amount) {
        this.successful = successful;
        this.amount = amount;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getAmount() {
        return amount;
    }
}
