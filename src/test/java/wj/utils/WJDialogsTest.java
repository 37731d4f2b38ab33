/*
 * Checks the rating prompt, the web dialogs and the video player that game messages open. Each
 * test sends a message, runs the looper and inspects the newest dialog or the player added to the
 * app's layout. The rating prompt appears after 1 s but by 2.1 s of clock, and the button pressed
 * decides whether message 22 shows it again. Web dialogs are checked by the URL their WebView last
 * loaded. The player is checked for its skip button, its geometry and the line it prints when it
 * ends.
 */
package wj.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class WJDialogsTest extends AppTestBase {

	/** The first view of the given type under root, depth first. */
	static <T extends View> T find(View root, Class<T> type) {
		// The root is checked before its children, so the outermost match wins; returns null when
		// nothing under root has the type.
		if (type.isInstance(root))
			return type.cast(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	private AlertDialog rate(int code, String showLater) {
		// Reset so that a prompt that does not appear reads as null rather than as the previous
		// one.
		ShadowAlertDialog.reset();
		// Fields are comma separated, with the store URL third. A fourth field of 0 hides the
		// neutral button, as the refusal test checks.
		WJUtils.cpp_actionvoid(code, "a,b,https://store.example/app," + showLater);
		// 2100 ms covers the delay before the prompt shows.
		idle(2100);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle(10);
	}

	@Test
	public void ratingWaitsForSplashAndRateOpensStorePageOnce() {
		WJUtils.cpp_actionvoid(23, "a,b,https://store.example/app,1");
		idle(1000);
		// At 1 s the prompt is not yet shown.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		idle(1100);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		click(prompt, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(prompt.isShowing());
		// The neutral button only closes the prompt; nothing is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(rate(22, "1"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("https://store.example/app", shadowOf(activity).getNextStartedActivity().getDataString());

		// After rating, message 22 no longer shows the prompt while 23 still does. A refusal has
		// the same effect, as the next test shows.
		assertNull(rate(22, "1"));
		assertTrue(rate(23, "1").isShowing());
	}

	@Test
	public void refusalStopsStartupPromptAndPauseHidesPrompt() {
		AlertDialog prompt = rate(22, "0");
		assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		click(prompt, DialogInterface.BUTTON_NEGATIVE);
		assertNull(rate(22, "0"));

		prompt = rate(23, "0");
		controller.pause();
		assertFalse(prompt.isShowing());
	}

	private String webDialogUrl(int code, String param) {
		WJUtils.cpp_actionvoid(code, param);
		idle(10);
		Dialog dialog = ShadowDialog.getLatestDialog();
		return shadowOf(find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
	}

	@Test
	public void webDialogsBuildTheirUrls() {
		// Both web dialog kinds append the default locale's language.
		String lang = "&lang=" + java.util.Locale.getDefault().getLanguage();
		// With an app id before the bar, 29 appends appId, platform, likeInfo.udid and lang as a
		// query. A URL that already has one gets them after & instead of ?, and a bare URL loads
		// unchanged.
		String url = webDialogUrl(29, "isle|https://w.example/award");
		assertTrue(url, url.startsWith("https://w.example/award?appId=isle&platform="));
		assertTrue(url, url.contains("&likeInfo.udid=") && url.endsWith(lang));
		url = webDialogUrl(29, "isle|https://w.example/award?x=1");
		assertTrue(url, url.startsWith("https://w.example/award?x=1&appId=isle&platform="));
		assertEquals("https://w.example/plain", webDialogUrl(29, "https://w.example/plain"));
		// 63 builds its own query, with devicetype after appId and os_lang last. substring(6)
		// drops "&lang=", so "&lang=en" leaves "en".
		url = webDialogUrl(63, "kid|https://w.example/parents");
		assertTrue(url, url.startsWith("https://w.example/parents?appId=kid&devicetype="));
		assertTrue(url, url.endsWith("&os_lang=" + lang.substring(6)));
	}

	@Test
	public void webDialogClosesByButtonOrBackAndCandyStoryTellsTheGame() {
		webDialogUrl(29, "https://w.example/plain");
		Dialog award = ShadowDialog.getLatestDialog();
		// The first Button in the dialog closes it.
		find(award.getWindow().getDecorView(), Button.class).performClick();
		idle(10);
		assertFalse(award.isShowing());

		assertEquals("https://w.example/candy", webDialogUrl(75, "https://w.example/candy"));
		// 75 prints nothing on opening and prints action 76 only when the dialog is closed with
		// back.
		assertTrue(callbacks().isEmpty());
		ShadowDialog.getLatestDialog().onBackPressed();
		idle(10);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[tag=0 action=76 param=]", callbacks().toString());
	}

	private WJMoviePlayer playVideo(String param) {
		WJUtils.cpp_actionvoid(90, param);
		idle(10);
		return find(WJUtils.getInstance().getAbsLayout(), WJMoviePlayer.class);
	}

	@Test
	public void fullScreenVideoSkipsAndTellsTheGame() {
		// Bar-separated fields are the URL, the skip label, the skip button's x,y,width,height and
		// the frame. The all-zero frame makes the player fill its parent, and 10,20,100,50 gives
		// the skip button top margin 20 and width 100.
		WJMoviePlayer player = playVideo("https://v.example/intro.mp4|Skip|10,20,100,50|0,0,0,0");
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);
		VideoView video = find(player, VideoView.class);
		assertEquals("https://v.example/intro.mp4", shadowOf(video).getVideoURIString());
		Button skip = find(player, Button.class);
		assertEquals("Skip", skip.getText().toString());
		assertEquals(20, ((ViewGroup.MarginLayoutParams) skip.getLayoutParams()).topMargin);
		assertEquals(100, skip.getLayoutParams().width);

		skip.performClick();
		assertEquals("[tag=0 action=90 param=]", callbacks().toString());
		assertNull(player.getParent());
	}

	@Test
	public void framedVideoWithoutSkipCompletes() {
		// An empty skip label means no Button, and frame 5,6,200,100 becomes left margin 5, top
		// margin 6, width 200 and height 100.
		WJMoviePlayer player = playVideo("https://v.example/a.mp4||0,0,0,0|5,6,200,100");
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) player.getLayoutParams();
		assertEquals("5,6,200,100", lp.leftMargin + "," + lp.topMargin + "," + lp.width + "," + lp.height);
		assertNull(find(player, Button.class));

		// Completion is fired through the shadow's listener with a null player and prints the same
		// line as a skip.
		shadowOf(find(player, VideoView.class)).getOnCompletionListener().onCompletion(null);
		assertEquals("[tag=0 action=90 param=]", callbacks().toString());
		assertNull(player.getParent());
	}
}
