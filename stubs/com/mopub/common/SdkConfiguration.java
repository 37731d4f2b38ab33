/*
 * Stand-in for the MoPub SDK (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.mopub.common;

public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
