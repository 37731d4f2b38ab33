/*
 * Part of the stand-in for the MoPub SDK (not served by any registry): what its ad formats share.
 * An ad (and the consent dialog) loads only while the device has a network connection. A loaded ad
 * is a placeholder of one solid colour with the word "Ad"; a full-screen ad shows it in a dialog
 * with a close button.
 */
package com.mopub.mobileads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import wj.utils.base.R;

public class AdPlaceholder {
    static final int BANNER_COLOUR = 0xFF1565C0;
    static final int INTERSTITIAL_COLOUR = 0xFF2E7D32;
    static final int REWARDED_VIDEO_COLOUR = 0xFF6A1B9A;

    public static boolean canLoad(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static TextView makeView(Context context, int colour, float textSizeSp, View.OnClickListener onTap) {
        TextView view = new TextView(context);
        view.setText(R.string.ad_placeholder);
        view.setTextSize(textSizeSp);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(colour);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(onTap);
        return view;
    }

    /** Shows the ad full screen; its close button (or back) dismisses the dialog. */
    static Dialog showFullScreen(Context context, int colour, View.OnClickListener onTap, DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        root.addView(makeView(context, colour, 64, onTap), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button close = new Button(context);
        close.setText(R.string.close_button_text);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        dialog.setContentView(root);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
        return dialog;
    }
}
