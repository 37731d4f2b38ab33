/*
 * Stand-in for the MoPub SDK (not served by any registry). Interface that LBMopubUtils implements.
 */
package com.mopub.common.privacy;

public interface ConsentStatusChangeListener {
    void onConsentStateChange(ConsentStatus oldConsentStatus, ConsentStatus newConsentStatus, boolean canCollectPersonalInformation);
}
