package wj.utils;

import android.app.Activity;

// Skeleton until the rating job fills it.
public class WJRate {
	public static WJRate sharedRate(Activity activity, String title, String text, String storePage, boolean showLater) {
		return new WJRate();
	}

	public void promptForRating() {
	}

	public void checkRatingOnStartup() {
	}

	public static void hidePromptDialog() {
	}
}
