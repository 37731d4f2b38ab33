/*
 * Plays one video inside a black frame, sized by setFrame or made to fill its parent. Both sizing
 * methods build RelativeLayout parameters, so the view only fits a RelativeLayout parent. play
 * stores the callback and starts a VideoView. Playback completion and the skip button both go
 * through complete, which hands off the callback only once. releasePlayer stops the video view and
 * removes it.
 */
package wj.utils;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/**
 * A video view for WJUtils' overlay (a RelativeLayout). Playback that ends, or a tap on the skip
 * button, reports to the callback once; the callback then releases the player.
 */
public class WJMoviePlayer extends FrameLayout {
	public interface Callback {
		void onPlayCompleted(WJMoviePlayer moviePlayer);
	}
	
	private VideoView videoView;
	private Callback callback;

	public WJMoviePlayer(Context context) {
		super(context);
		// Opaque black, so any area the video does not cover stays black.
		setBackgroundColor(0xff000000);
	}

	/**
	 * Position and size in the overlay.
	 */
	public void setFrame(Rect frame) {
		// Example: Rect(10, 20, 110, 70) gives a 100 by 50 view placed 10 from the left and 20
		// from the top.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(frame.width(), frame.height());
		lp.leftMargin = frame.left;
		lp.topMargin = frame.top;
		setLayoutParams(lp);
	}

	public void setFullScreen() {
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	public void play(String url, Callback callback) {
		WJLog.LOGD("movie play: " + url);
		this.callback = callback;
		videoView = new VideoView(getContext());
		addView(videoView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				complete();
			}
		});
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}

	/**
	 * The rect is in the player's own coordinates.
	 */
	public void showSkipButtonOnClick(String text, Rect rect) {
		Button skipButton = new Button(getContext());
		skipButton.setText(text);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width(), rect.height(), Gravity.LEFT | Gravity.TOP);
		lp.leftMargin = rect.left;
		lp.topMargin = rect.top;
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// videoView is null once releasePlayer has run.
				if (videoView != null)
					videoView.stopPlayback();
				complete();
			}
		});
		addView(skipButton, lp);
	}

	public void releasePlayer() {
		// A second call finds videoView null and does nothing.
		if (videoView != null) {
			videoView.stopPlayback();
			removeView(videoView);
			videoView = null;
		}
	}
	
	private void complete() {
		// The callback is cleared before it is called, so a completion after a skip, or a second
		// tap, reports nothing more.
		Callback done = callback;
		callback = null;
		if (done != null)
			done.onPlayCompleted(this);
	}
}
