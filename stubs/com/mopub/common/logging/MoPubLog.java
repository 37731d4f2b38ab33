/*
 * Stand-in for the MoPub SDK (not served by any registry): sets the level of the SDK's logger.
 */
package com.mopub.common.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MoPubLog {
    private static final Logger LOGGER = Logger.getLogger("com.mopub");

    public static void setSdkHandlerLevel(Level level) {
        LOGGER.setLevel(level);
    }
}
