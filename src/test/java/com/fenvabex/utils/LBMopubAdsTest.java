/*
 * Drives the ad layer through the game's message codes on a simulated clock. Each test starts the
 * app, answers or bypasses the consent question, then sends show, hide and play codes with send
 * and reads state with ask. It checks the printed callback lines and the MoPub banner's extras,
 * unit id and layout. send always runs the looper for one millisecond, so work it posts lands
 * before the next assertion. Network loss is simulated by clearing the shadow connectivity
 * manager's active network, and restoring it lets the retried loads finish within 2.5 s of clock.
 */
package com.fenvabex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubView;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import wj.utils.AppTestBase;
import wj.utils.WJUtils;

public class LBMopubAdsTest extends AppTestBase {
	/**
	 * The exact callback line the tests look for to tell whether the game was asked the consent
	 * question.
	 */
	private static final String ASK = "tag=0 action=131 param=";

	/**
	 * Queries go through the return-string entry point with an empty parameter, and the answer is
	 * compared as text.
	 */
	private static String ask(int code) {
		return WJUtils.cpp_action_retstring(code, "");
	}

	private static void send(int code, String param) {
		WJUtils.cpp_actionvoid(code, param);
		idle(1);
	}

	/**
	 * Reaches the banner through the view whose text is Ad, taking its parent to be the MoPubView.
	 * find returns null when nothing shows that text, so this needs a banner on screen.
	 */
	private MoPubView banner() {
		return (MoPubView) find("Ad").getParent();
	}

	/** Answers the consent question (asked at 11 s) and lets the ads load (2 s). */
	private void consent(String answer) {
		idle(11000);
		send(132, answer);
		idle(2000);
	}

	/**
	 * Counts exact matches, so a line printed twice is told apart from one printed once.
	 */
	private int count(String line) {
		return Collections.frequency(callbacks(), line);
	}

	@Test
	public void askedForConsentAfterStartThenCachesAds() {
		// 10.9 s is just short of the 11 s mark at which the question is asked.
		idle(10900);
		assertFalse(callbacks().contains(ASK));
		consent("1");
		assertTrue(callbacks().contains(ASK));
		assertEquals("1", ask(118));
		assertEquals("1", ask(52));
		// Show fields after the underscore are x, y, width and height. Here -2 centres
		// horizontally, -1 aligns to the top, and 0,0 leaves the size to the sentinel rules traced
		// in bannerPositionAndSizeSentinels.
		send(12, "_,-2,-1,0,0");
		// A "1" answer gives npa "0", while the MoPub dialog's negative button gives "1".
		assertEquals("0", banner().getLocalExtras().get("npa"));
		// Cached before the show: really visible (57) from the banner's next refresh.
		assertEquals("N", ask(57));
		// 30 s of clock covers the banner's next refresh, after which 57 reads Y.
		idle(30000);
		assertEquals("Y", ask(57));
	}

	@Test
	public void mopubConsentDialogAnswerStartsCachingWithoutPersonalAds() {
		((LBMopubUtils) WJUtils.getInstance()).setUseCustomGDPRDialog(false);
		// 5001 ms passes the moment the MoPub dialog appears; the test takes it to be the latest
		// alert dialog.
		idle(5001);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(8000);
		send(12, "_,-2,-1,0,0");
		assertEquals("1", banner().getLocalExtras().get("npa"));
		assertEquals("1", ask(118));
		// With the MoPub dialog in use, the game is not sent the consent question at all.
		assertFalse(callbacks().contains(ASK));
	}

	@Test
	public void mopubConsentDialogFailingToLoadStillCachesAds() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Going offline before the dialog's time keeps the MoPub dialog from loading. The network
		// returns at 5001 ms, and 2.5 s later the ads have still loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		((LBMopubUtils) WJUtils.getInstance()).setUseCustomGDPRDialog(false);
		idle(5001);
		shadowOf(cm).setActiveNetworkInfo(online);
		idle(2500);
		assertEquals("1", ask(118));
	}

	@Test
	public void earlierConsentCachesAtOnceWithTabletBanner() {
		// The large qualifier makes the app pick the tablet unit and its 480x90 size instead of
		// the phone's 320x50.
		RuntimeEnvironment.setQualifiers("+large");
		idle(1);
		// Consent granted through the MoPub manager before the question's time makes the app skip
		// the question and cache within 7 s.
		MoPub.getPersonalInformationManager().grantConsent();
		idle(7000);
		send(12, "_,-2,-1,0,0");
		assertEquals("banner-tablet-unit-placeholder", banner().getAdUnitId());
		assertEquals("{480,90}", ask(102));
		assertFalse(callbacks().contains(ASK));
	}

	@Test
	public void bannerShowsHidesAndReportsClick() {
		idle(11000);
		// Answered without consent's 2 s wait, so the banner below is shown before any ad has
		// loaded.
		send(132, "1");
		// Shown before the ad has loaded: requested (36) but not yet really visible (57).
		send(12, "_,-2,-1,0,0");
		assertEquals("Y", ask(36));
		assertEquals("N", ask(57));
		idle(2000);
		assertEquals("Y", ask(57));
		assertEquals("{320,50}", ask(102));
		assertEquals("banner-phone-unit-placeholder", banner().getAdUnitId());
		// A click on the banner prints one line with parameter 1; the interstitial and rewarded
		// video below print 2 and 3.
		find("Ad").performClick();
		assertTrue(callbacks().contains("tag=0 action=122 param=1"));
		send(13, "");
		assertEquals("N" + "N", ask(36) + ask(57));
		send(12, "_,-2,-1,0,0");
		// After message 35, a further show is ignored and 36 stays N.
		send(35, "");
		send(12, "_,-2,-1,0,0");
		assertEquals("N", ask(36));
	}

	@Test
	public void bannerPositionAndSizeSentinels() {
		consent("1");
		String[] shows = {"_,-2,-1,0,-1", "_,-1,-2,-1,0", "_,11,15,300,40"};
		int[][] expected = {{RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_TOP, -2, -1},
				{RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM, -1, -2}, {11, 15, 300, 40}};
		// Worked rows: "_,-2,-1,0,-1" gives centre horizontal, top, width -2 (0 becomes -2) and
		// height -1. "_,-1,-2,-1,0" gives left, bottom, -1 by -2. The third row's expected 11 and
		// 15 are raw rule indices that must be set.
		for (int i = 0; i < 3; i++) {
			send(12, shows[i]);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ((View) banner().getParent()).getLayoutParams();
			int[] e = expected[i];
			assertEquals(RelativeLayout.TRUE, lp.getRules()[e[0]]);
			assertEquals(RelativeLayout.TRUE, lp.getRules()[e[1]]);
			assertEquals(e[2] + "x" + e[3], lp.width + "x" + lp.height);
		}
	}

	@Test
	public void interstitialShowsAndReloadsAfterDismissal() {
		consent("1");
		assertEquals("1", ask(118));
		// Showing the interstitial prints action 119 at once.
		send(31, "");
		assertTrue(callbacks().contains("tag=0 action=119 param="));
		find("Ad").performClick();
		find("Close").performClick();
		// The clicks run before the looper does; one idle millisecond lets both the click and the
		// dismissal lines print.
		idle(1);
		assertTrue(callbacks().containsAll(List.of("tag=0 action=122 param=2", "tag=0 action=120 param=")));
		assertEquals("0", ask(118));
		idle(2500);
		assertEquals("1", ask(118));
	}

	@Test
	public void interstitialGapCountsFromDismissal() {
		consent("1");
		send(31, "");
		idle(30000);
		find("Close").performClick();
		// The ad was shown 30 s before it was closed, so 44 s after the close is 74 s after the
		// show, yet the show is refused. At 46 s after the close it goes through, so the gap
		// counts from dismissal.
		idle(44000);
		send(31, "");
		assertEquals(1, count("tag=0 action=119 param="));
		idle(2000);
		send(31, "");
		assertEquals(2, count("tag=0 action=119 param="));
	}

	@Test
	public void failedLoadsAreRetriedUntilOnline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		consent("1");
		// While offline, both loads fail and read 0; once back online, the retry loads both within
		// 2.5 s.
		assertEquals("0" + "0", ask(118) + ask(52));
		shadowOf(cm).setActiveNetworkInfo(online);
		idle(2500);
		assertEquals("1" + "1", ask(118) + ask(52));
		send(12, "_,-2,-1,0,0");
		idle(30000);
		assertEquals("Y", ask(57));
	}

	@Test
	public void rewardedVideoPlaysRewardsAndReloads() {
		consent("1");
		assertEquals("1", ask(52));
		send(51, "");
		find("Ad").performClick();
		find("Close").performClick();
		idle(1);
		// Every printed line in exact order: the question, 54, the click marked 3, 53 on tag 1 and
		// 55. Any extra or reordered line fails.
		assertEquals(List.of(ASK, "tag=0 action=54 param=", "tag=0 action=122 param=3",
				"tag=1 action=53 param=", "tag=0 action=55 param="), callbacks());
		assertEquals("0", ask(52));
		idle(2500);
		assertEquals("1", ask(52));
	}
}
