/*
 * Stand-in for the MoPub SDK's consent manager (not served by any registry). GDPR applies to this
 * stand-in's user: consent starts unknown, and the consent dialog is due while it is. The answer is
 * kept in the app's preferences and told to each subscribed listener. The dialog is a plain yes/no
 * dialog; it loads only while the device has a network connection.
 */
package com.mopub.common.privacy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.AdPlaceholder;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.ArrayList;
import java.util.List;

import wj.utils.base.R;

/**
 * A successful loadConsentDialog, run later on the main thread, allows one showConsentDialog call,
 * which clears the flag again, so a second show needs a new load; either button of the dialog goes
 * through grantConsent or revokeConsent, which save the status and call each subscribed listener
 * on the calling thread, even when the status does not change.
 */
public class PersonalInfoManager {
    private static final String PREFS_NAME = "mopub_personal_info";
    private static final String KEY_STATUS = "consent_status";

    private final Context context;
    private final SharedPreferences prefs;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();
    private boolean dialogLoaded = false;

    public PersonalInfoManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private ConsentStatus getStatus() {
        return ConsentStatus.valueOf(prefs.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    private void setStatus(ConsentStatus status) {
        ConsentStatus old = getStatus();
        prefs.edit().putString(KEY_STATUS, status.name()).commit();
        for (ConsentStatusChangeListener listener : new ArrayList<>(listeners)) {
            listener.onConsentStateChange(old, status, status == ConsentStatus.EXPLICIT_YES);
        }
    }

    public boolean shouldShowConsentDialog() {
        return getStatus() == ConsentStatus.UNKNOWN;
    }

    public void grantConsent() {
        setStatus(ConsentStatus.EXPLICIT_YES);
    }

    public void revokeConsent() {
        setStatus(ConsentStatus.EXPLICIT_NO);
    }

    public void loadConsentDialog(final ConsentDialogListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                dialogLoaded = AdPlaceholder.canLoad(context);
                if (dialogLoaded) {
                    listener.onConsentDialogLoaded();
                } else {
                    listener.onConsentDialogLoadFailed(MoPubErrorCode.NO_CONNECTION);
                }
            }
        });
    }

    public boolean showConsentDialog() {
        if (!dialogLoaded) {
            return false;
        }
        dialogLoaded = false;
        new AlertDialog.Builder(context)
                .setMessage(R.string.ads_consent_msg)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        grantConsent();
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        revokeConsent();
                    }
                })
                .show();
        return true;
    }

    public void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.add(listener);
    }
}
