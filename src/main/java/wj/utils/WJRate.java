/*
 * Asks the user to rate the app and records the answer as an int under rateState. Rate stores 1
 * and opens the store page, No stores 2, and the optional Later button only closes the dialog.
 * checkRatingOnStartup prompts only while the stored value is 0, which is also the default when
 * nothing was written.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import wj.utils.base.R;

/**
 * The rating prompt. The user's answer is kept in the layer's shared preferences: rated or
 * refused stops the startup prompt, "later" keeps nothing.
 */
public class WJRate {
	private static final String KEY_RATE_STATE = "rateState";
	private static final int RATE_STATE_NONE = 0;
	private static final int RATE_STATE_RATED = 1;
	private static final int RATE_STATE_REFUSED = 2;
	
	private static WJRate sharedInstance = null;
	private static AlertDialog promptDialog = null;
	
	private Activity activity;
	private String title;
	private String text;
	private String storePage;
	private boolean showLater;
	
	/**
	 * One instance is kept, but every call overwrites all five fields, so the next prompt uses the
	 * last caller's activity and texts.
	 */
	public static WJRate sharedRate(Activity activity, String title, String text, String storePage, boolean showLater) {
		if (sharedInstance == null)
			sharedInstance = new WJRate();
		
		sharedInstance.activity = activity;
		sharedInstance.title = title;
		sharedInstance.text = text;
		sharedInstance.storePage = storePage;
		sharedInstance.showLater = showLater;
		return sharedInstance;
	}
	
	public void promptForRating() {
		// Dismisses any earlier prompt first, so this class tracks and shows at most one.
		hidePromptDialog();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.rate_button_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WJUtils.writeSharedPreferencesInt(KEY_RATE_STATE, RATE_STATE_RATED);
				WJUtils.openURL(storePage);
			}
		});
		if (showLater)
			builder.setNeutralButton(R.string.later_button_text, null);
		builder.setNegativeButton(R.string.no_button_text, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				WJUtils.writeSharedPreferencesInt(KEY_RATE_STATE, RATE_STATE_REFUSED);
			}
		});
		promptDialog = builder.show();
	}
	
	public void checkRatingOnStartup() {
		int state = WJUtils.readSharedPreferencesInt(KEY_RATE_STATE, RATE_STATE_NONE);
		WJLog.LOGD("rate state on startup: " + state);
		if (state == RATE_STATE_NONE)
			promptForRating();
	}
	
	public static void hidePromptDialog() {
		if (promptDialog != null && promptDialog.isShowing())
			promptDialog.dismiss();
		// The reference is cleared even when the dialog was no longer showing.
		promptDialog = null;
	}
}
