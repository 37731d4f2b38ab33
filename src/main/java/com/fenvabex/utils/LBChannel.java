package com.fenvabex.utils;

import wj.utils.WJUtils;

/**
 * The channel this build was made for, from the manifest's FENVABEX_CHANNEL meta-data.
 */
public class LBChannel {
    public static String getAppChannel() {
        return WJUtils.getMetaData("FENVABEX_CHANNEL");
    }
}
