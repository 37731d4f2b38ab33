package wj.utils;

import android.app.Activity;
import android.net.Uri;

// Skeleton until the AR photo job fills it.
public class WJARCameraDialog {
	public static void show(Activity activity, Uri uri, String params) {
	}

	public static void close() {
	}
}
