package wj.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvabex.utils.LBGameActivity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Starts the game's activity as a fresh process would and records the lines that the native
 * stand-in prints for each cppcallback.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<LBGameActivity> controller;
	protected LBGameActivity activity;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private PrintStream originalOut;

	@Before
	public void startApp() throws Exception {
		// WJUtils makes its handler once per process; each test is a new process here.
		WJUtils.handler = null;
		originalOut = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				printed.write(b);
				originalOut.write(b);
			}
		}, true));
		// The host as a device has it: media for every source the app plays, the app installed
		// signed, and a clock that has been running for some minutes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(900, 0));
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.signatures = new Signature[] {new Signature("5747")};
		ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
		beforeStart();
		controller = Robolectric.buildActivity(LBGameActivity.class, launchIntent()).setup();
		activity = controller.get();
	}

	/** The intent the activity is started with: null for the launcher's plain start. */
	protected Intent launchIntent() {
		return null;
	}

	@After
	public void restoreOut() {
		System.setOut(originalOut);
	}

	/** Runs before the activity starts: a test class sets here what the started app must see. */
	protected void beforeStart() throws Exception {
	}

	/** Runs the main looper through the given stretch of clock time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The front window: the latest dialog still showing, else the activity's. */
	protected View frontWindow() {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing())
				return dialogs.get(i).getWindow().getDecorView();
		}
		return activity.getWindow().getDecorView();
	}

	/** The visible view in the front window whose text is exactly this text, or null. */
	protected View find(String text) {
		ArrayList<View> found = new ArrayList<>();
		frontWindow().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (view.isShown() && ((TextView) view).getText().toString().equals(text))
				return view;
		}
		return null;
	}

	/** The cppcallback lines printed so far, as "tag=T action=A param=P". */
	protected List<String> callbacks() {
		List<String> lines = new ArrayList<>();
		for (String line : printed.toString().split("\n")) {
			if (line.startsWith("cppcallback "))
				lines.add(line.substring("cppcallback ".length()));
		}
		return lines;
	}
}
