package wj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import wj.utils.base.R;

/**
 * A full-screen dialog: the title and a close button above a WebView that loads the url. Any
 * close (button or back) dismisses it and then reports callbackTag to the callback, if one is given.
 */
public class WJAwardDialog {
	public interface Callback {
		void onClose(int arg);
	}

	public static void show(Activity activity, String url, String title, final int callbackTag, final Callback callback) {
		WJLog.LOGD("award dialog: " + url);
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout titleBar = new LinearLayout(activity);
		TextView titleView = new TextView(activity);
		titleView.setText(title);
		titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button closeButton = new Button(activity);
		closeButton.setText(R.string.close_button_text);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		titleBar.addView(closeButton);
		layout.addView(titleBar);
		
		WebView webView = new WebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside the dialog and not in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		
		dialog.setContentView(layout);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (callback != null)
					callback.onClose(callbackTag);
			}
		});
		dialog.show();
	}
}
