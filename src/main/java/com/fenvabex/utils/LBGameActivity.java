/*
 * Hosts the game. The native cocos2dcpp library is loaded once, when the class initialises.
 * onCreate builds an LBMopubUtils, starts it with this activity, and then registers billing, shows
 * the splash and plays the sound, in that order. Every later lifecycle call, activity result and
 * focus change is forwarded to it after the super call. Each WJUtilsInterface hook declines by
 * returning false or null, so every request is left to the platform layer, and a purchase success
 * is only logged.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import wj.utils.WJLog;
import wj.utils.WJUtilsInterface;
import wj.utils.base.R;

/**
 * The game's activity, as a Cocos game has it: it loads the native game library, shows the game
 * view and hands the platform layer its lifecycle.
 */
public class LBGameActivity extends Activity implements WJUtilsInterface {

    static {
        // The library loads before any instance exists, so its native methods are available before
        // onCreate runs.
        System.loadLibrary("cocos2dcpp");
    }

    private LBMopubUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));

        // utils is assigned only here, so every forwarding method below relies on onCreate having
        // run first.
        utils = new LBMopubUtils();
        utils.start(this);
        utils.registerIap();
        utils.showSplashView(R.drawable.fenvabex_splash, true, "");
        utils.playFenvabexSound();
    }

    @Override
    protected void onStart() {
        super.onStart();
        utils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        utils.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        utils.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        utils.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        utils.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        utils.onWindowFocusChanged(hasFocus);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isUnity() {
        // This host is not a Unity player.
        return false;
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        return false;
    }

    @Override
    public String onBeforeHandleRetStringMessage(int action, String param) {
        return null;
    }

    @Override
    public boolean onShowARCameraDialog(Uri uri, String params) {
        return false;
    }

    @Override
    public boolean onARCameraComplete(String filePath) {
        return false;
    }

    @Override
    public boolean onBeforeShowARDialogPrompt(String params) {
        return false;
    }

    @Override
    public void unityCallback(int tag, String param, int action) {
    }

    @Override
    public void iapSuccess(String productIdentifier) {
        // Nothing is granted here; the product identifier is only written to the log.
        WJLog.LOGD("IAP success : " + productIdentifier);
    }
}
