package wj.utils;

import android.app.Activity;

// Skeleton until the web dialog job fills it.
public class WJAwardDialog {
	public interface Callback {
		void onClose(int arg);
	}

	public static void show(Activity activity, String url, String title, int callbackTag, Callback callback) {
	}
}
