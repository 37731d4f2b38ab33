/*
 * Sends game messages on tag 5 and checks what they visibly do. The effects covered are dialogs
 * and their answers, the splash and title sound, the intents started for URLs, mail and sharing,
 * media rescans, vibration and the strings queries return. send runs 10 ms of looper time after
 * each message, so a dialog answer comes back as a tag=5 action=-1 line that click checks as the
 * newest one. The media player create listener is installed in beforeStart, before the activity
 * exists, so the sound started at launch is captured.
 */
package wj.utils;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.shadows.*;

import wj.utils.base.R;

public class WJUtilsMessagesTest extends AppTestBase {
	/**
	 * Set by the create listener to the shadow of the last MediaPlayer created; at startup that is
	 * the title sound.
	 */
	private ShadowMediaPlayer sound;

	@Override
	protected void beforeStart() {
		ShadowMediaPlayer.setCreateListener((p, s) -> sound = s);
	}

	private static void send(int code, String param) {
		WJUtils.cpp_actionvoid_callback(code, 5, param);
		idle(10);
	}

	private static String ret(int code, String param) {
		return WJUtils.cpp_action_retstring(code, param);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void click(AlertDialog d, int which, String answer) {
		d.getButton(which).performClick();
		idle(10);
		assertEquals("tag=5 action=-1 param=" + answer, callbacks().get(callbacks().size() - 1));
	}

	private View splash() {
		ViewGroup layout = WJUtils.getInstance().getAbsLayout();
		// The splash is taken to be the last child added to the app's layout.
		return layout.getChildAt(layout.getChildCount() - 1);
	}

	private Intent chosen() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// A chooser wraps the real intent in EXTRA_INTENT, and this unwraps it after checking the
		// action.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void splashAndTitleSoundAtStartGoOnceTheGameIsReady() {
		View s = splash();
		// Before the game reports in, the notice is visible and the title sound is playing.
		assertEquals(View.VISIBLE, s.findViewById(R.id.tv_notice).getVisibility());
		assertEquals(R.raw.titlesound, sound.getSourceResId());
		assertTrue(sound.isReallyPlaying());
		assertNotNull(((ImageView) s.findViewById(R.id.imageView)).getDrawable());
		// After message 14, 4 s of clock is enough for the splash to go invisible.
		send(14, "");
		idle(4000);
		assertEquals(View.INVISIBLE, s.getVisibility());
	}

	@Test
	public void splashWaitsItsMinimumThenFadesAndWithoutOneReadyHidesWaiting() {
		// With false as the second argument, the notice stays gone and G-7 is shown as the game
		// code.
		WJUtils.getInstance().showSplashView(R.drawable.fenvabex_splash, false, "G-7");
		View s = splash();
		assertEquals(View.GONE, s.findViewById(R.id.tv_notice).getVisibility());
		assertEquals("G-7", ((TextView) s.findViewById(R.id.tv_game_code)).getText().toString());
		send(14, "");
		// After 14 the splash is still visible at 2.5 s and invisible by 3.5 s, so it keeps a
		// minimum time before it fades.
		idle(2500);
		assertEquals(View.VISIBLE, s.getVisibility());
		idle(1000);
		assertEquals(View.INVISIBLE, s.getVisibility());
		// A waiting dialog opened by 9 is hidden by the next 14 within 3.1 s.
		send(9, "Wait");
		View waiting = dialog().getWindow().getDecorView();
		send(14, "");
		idle(3100);
		assertEquals(View.GONE, waiting.getVisibility());
	}

	@Test
	public void openUrlViewsItAndMarketLinksOpenThisAppsPage() {
		send(1, "https://example.com/a?b=1");
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https://example.com/a?b=1", web.getDataString());
		send(1, "appmarket://search?q=x");
		// An appmarket link is replaced by this app's own market page, built from the package
		// name.
		assertEquals("market://details?id=wj.utils.base", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void mailOpensChooserWithItsFieldsAndEmptyToHasNoRecipient() {
		send(2, "a@b.example|Hi|Body");
		Intent mail = chosen();
		assertArrayEquals(new String[] {"a@b.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		// An empty recipient leaves EXTRA_EMAIL unset.
		send(2, "|Hi");
		assertFalse(chosen().hasExtra(Intent.EXTRA_EMAIL));
	}

	@Test
	public void yesNoDialogAnswersTheCaller() {
		send(3, "Title|Text");
		assertEquals("Text", shadowOf(dialog()).getMessage());
		click(dialog(), BUTTON_POSITIVE, "Y");
		send(3, "Text");
		click(dialog(), BUTTON_NEGATIVE, "N");
		send(3, "Text");
		// Cancelling answers N, the same as the negative button.
		dialog().cancel();
		idle(10);
		assertEquals("tag=5 action=-1 param=N", callbacks().get(callbacks().size() - 1));
	}

	@Test
	public void okAndThreeButtonDialogsWaitingMessageAndToast() {
		send(7, "T|Done");
		click(dialog(), BUTTON_POSITIVE, "O");
		for (int i = 1; i <= 3; i++) {
			send(27, "T|Pick|A|B|C");
			// Positive, neutral and negative answer 1, 2 and 3; for example, i=2 clicks neutral
			// and expects 2.
			click(dialog(), new int[] {BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE}[i - 1], "" + i);
		}
		send(9, "T|Loading");
		View waiting = dialog().getWindow().getDecorView();
		assertTrue(dialog().isShowing());
		// 10 hides the waiting dialog's window, and a second 9 then replaces it, detaching the old
		// window.
		send(10, "");
		assertEquals(View.GONE, waiting.getVisibility());
		send(9, "T|Again");
		assertFalse(waiting.isAttachedToWindow());
		send(34, "");
		// 34 shows this fixed English message.
		assertEquals("The picture was saved to your album.", shadowOf(dialog()).getMessage());
		send(4, "Hello");
		assertEquals("Hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void confirmQuitTellsTheGameOnlyOnYes() {
		send(16, "");
		assertEquals("Quit", shadowOf(dialog()).getTitle());
		// No idle follows this click, so anything it posted prints during the later idle; the
		// count of one shows that only Yes told the game.
		dialog().getButton(BUTTON_NEGATIVE).performClick();
		send(16, "");
		dialog().getButton(BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(1, callbacks().stream().filter("tag=0 action=16 param="::equals).count());
	}

	@Test
	public void rescanAlbumFolderAndFile() {
		// 6 rescans the named album under the public Pictures folder, and 17 rescans the given
		// file path.
		send(6, "Game");
		send(17, "/sdcard/a.png");
		String album = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Game";
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(java.util.List.of(album, "/sdcard/a.png")));
	}

	@Test
	public void shareOpensChooserAndItsResultNotifiesTheGame() {
		send(8, "x||Look");
		ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(WJUtils.REQUEST_CODE_SHARE_PHOTO, share.requestCode);
		Intent text = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Look", text.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("text/plain", text.getType());
		// A result with code 0 and no data still notifies the game on tag -1.
		shadowOf(activity).receiveResult(share.intent, 0, null);
		assertTrue(callbacks().contains("tag=-1 action=56 param=sharePhotoCompleted,"));
	}

	@Test
	public void vibrate() {
		send(117, "");
		ShadowVibrator v = shadowOf((Vibrator) activity.getSystemService(Vibrator.class));
		assertTrue(v.isVibrating());
		assertEquals(500, v.getMilliseconds());
	}

	@Test
	public void deviceAndAppQueries() {
		assertEquals(android.os.Build.MODEL, ret(26, ""));
		assertEquals("Android " + android.os.Build.VERSION.RELEASE, ret(106, ""));
		assertEquals(java.util.Locale.getDefault().toString(), ret(113, ""));
		assertEquals(TimeZone.getDefault().getDisplayName(), ret(111, ""));
		assertEquals("Yes", ret(114, "yes_button_text"));
		long up = Long.parseLong(ret(80, ""));
		idle(2000);
		// Query 80 counts whole seconds, so 2000 ms of clock adds exactly 2.
		assertEquals(up + 2, Long.parseLong(ret(80, "")));
		assertEquals("wj.utils.base", ret(73, ""));
		assertEquals("1.0", ret(18, ""));
		// 5 creates the named folder under Pictures and returns its path.
		assertTrue(new File(ret(5, "Shots")).isDirectory());
		assertTrue(ret(5, "Shots").endsWith("/Pictures/Shots"));
		assertTrue(ret(40, "").endsWith("/tmp/") && new File(ret(40, "")).isDirectory());
		// Every match is followed by a bar, so the result ends with one and has no empty names.
		assertTrue(ret(28, "images|.png").matches("([^|]+\\.png\\|)+"));
		String udid = ret(67, "");
		assertFalse(udid.isEmpty());
		// 67 and 112 return the same non-empty id.
		assertEquals(udid, ret(112, ""));
		assertEquals("googleplay", ret(126, ""));
		assertEquals("0", ret(79, ""));
	}

	@Test
	public void modelNameNetworkMacAndSignatureQueries() {
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("X1");
		// The manufacturer is prefixed unless the model already starts with it: Acme and X1 give
		// "Acme X1", while "Acme X2" is returned as is.
		assertEquals("Acme X1", ret(107, ""));
		ShadowBuild.setModel("Acme X2");
		assertEquals("Acme X2", ret(107, ""));
		ShadowConnectivityManager net = shadowOf(activity.getSystemService(ConnectivityManager.class));
		net.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Both 104 and 64 follow the active network: Y on a connected Wi-Fi network and N with
		// none.
		assertEquals("YY", ret(104, "") + ret(64, ""));
		net.setActiveNetworkInfo(null);
		assertEquals("NN", ret(104, "") + ret(64, ""));
		android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("A0:B1:C2:D3:E4:F5");
		shadowOf(activity.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(wifi);
		// 66 does not return the MAC as set but this fixed 40-character hex string for it.
		assertEquals("09162b88bcd444138251012ac80e1444a820259a", ret(66, ""));
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("wj.utils.base").signatures =
				new android.content.pm.Signature[] {new android.content.pm.Signature("0a1b"), new android.content.pm.Signature("c2")};
		// 77 joins the signatures' strings in order: "0a1b" then "c2".
		assertEquals("0a1bc2", ret(77, ""));
	}
}
