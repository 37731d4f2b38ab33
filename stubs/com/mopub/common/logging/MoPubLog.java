/*
 * Stand-in for the MoPub SDK (not served by any registry). Skeleton: members that LBMopubUtils calls.
 */
package com.mopub.common.logging;

import java.util.logging.Level;

public class MoPubLog {
    public static void setSdkHandlerLevel(Level level) {
    }
}
