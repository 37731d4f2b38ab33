package wj.utils;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

// Skeleton until the video player job fills it.
public class WJMoviePlayer extends FrameLayout {
	public interface Callback {
		void onPlayCompleted(WJMoviePlayer moviePlayer);
	}

	public WJMoviePlayer(Context context) {
		super(context);
	}

	public void setFrame(Rect frame) {
	}

	public void setFullScreen() {
	}

	public void play(String url, Callback callback) {
	}

	public void showSkipButtonOnClick(String text, Rect rect) {
	}

	public void releasePlayer() {
	}
}
