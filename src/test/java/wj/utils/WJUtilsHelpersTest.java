/*
 * Checks the static geometry, image, storage, network and unit-conversion helpers directly,
 * without going through game messages. Each test builds its own input, such as a bitmap written to
 * the files directory, a red bitmap in memory or a local HttpServer on a free port. It then checks
 * the helper's return value together with any file, dialog or bitmap the helper produces.
 */
package wj.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class WJUtilsHelpersTest extends AppTestBase {

	@Test
	public void segmentsCrossParallelAndOutside() {
		// a–b runs along the x axis from 0 to 4 and c–d is the vertical x=1 from -1 to 1, so they
		// cross at (1,0) inside both segments.
		PointF a = new PointF(0, 0), b = new PointF(4, 0), c = new PointF(1, -1), d = new PointF(1, 1);
		PointF p = WJUtils.Math.linesIntersectPoint(a, b, c, d);
		assertEquals(1, p.x, 1e-6);
		assertEquals(0, p.y, 1e-6);
		assertTrue(WJUtils.Math.linesSegmentIntersect(a, b, c, d));
		// A parallel line at y=1 has no crossing, so the point is null.
		assertNull(WJUtils.Math.linesIntersectPoint(a, b, new PointF(0, 1), new PointF(4, 1)));
		// x=5 meets the extended line at (5,0), past b at x=4, so a point exists while the
		// segments do not intersect.
		PointF e = new PointF(5, -1), f = new PointF(5, 1);
		assertEquals(5, WJUtils.Math.linesIntersectPoint(a, b, e, f).x, 1e-6);
		assertFalse(WJUtils.Math.linesSegmentIntersect(a, b, e, f));
	}

	@Test
	public void fixImageCopiesWhatFitsAndSamplesTheRestToJpeg() throws Exception {
		String dir = activity.getFilesDir() + "/", src = dir + "in.png";
		try (FileOutputStream out = new FileOutputStream(src)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// A 40x40 picture fits within 40x50, so the file is copied byte for byte and stays PNG.
		assertTrue(WJUtils.fixImageToSize(src, new Point(40, 50), dir + "same.png"));
		assertArrayEquals(Files.readAllBytes(Paths.get(src)), Files.readAllBytes(Paths.get(dir + "same.png")));
		// 40x40 into 20x30 is limited by the width, so it is scaled to 20x20 and written as JPEG;
		// the height of 20 shows the shape was kept.
		assertTrue(WJUtils.fixImageToSize(src, new Point(20, 30), dir + "small.jpg"));
		byte[] jpeg = Files.readAllBytes(Paths.get(dir + "small.jpg"));
		// Byte 1 of a JPEG is the D8 of its start-of-image marker.
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
		assertFalse(WJUtils.fixImageToSize(dir + "none.png", new Point(20, 30), dir + "x.jpg"));
	}

	@Test
	public void roundCornersAreClearAndTheMiddleKept() {
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap round = WJUtils.toRoundCorner(red, 8);
		// The corner pixel is transparent and the centre stays red, while the source bitmap's
		// corner is left unchanged.
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(10, 10));
		assertEquals(Color.RED, red.getPixel(0, 0));
	}

	@Test
	public void rectStringIsXYWidthHeight() {
		// Width and height become right and bottom: 10+100 = 110 and 20+50 = 70.
		assertEquals(new Rect(10, 20, 110, 70), WJUtils.parseRectString("10,20,100,50"));
	}

	@Test
	public void preferencesAndPurchasedFlag() {
		WJUtils.writeSharedPreferences("name", "Ann");
		assertEquals("Ann", WJUtils.readSharedPreferences("name"));
		// A missing key reads as an empty string, and reading the string key "name" as an int
		// falls back to the default 7.
		assertEquals("", WJUtils.readSharedPreferences("missing"));
		assertEquals(7, WJUtils.readSharedPreferencesInt("name", 7));
		WJUtils.setPurchasedAnything(true);
		assertTrue(WJUtils.isPurchasedAnything());
		WJUtils.setPurchasedAnything(false);
		assertFalse(WJUtils.isPurchasedAnything());
	}

	@Test
	public void metaDataStringIntegerAndMissing() {
		assertEquals("googleplay", WJUtils.getMetaData("UMENG_CHANNEL"));
		// Manifest meta-data is returned as text, an integer as its decimal digits and a missing
		// key as empty.
		assertEquals("12451000", WJUtils.getMetaData("com.google.android.gms.version"));
		assertEquals("", WJUtils.getMetaData("NO_SUCH_KEY"));
	}

	@Test
	public void downloadKeepsWholeFilesAndDropsFailedOnes() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/a.txt");
			// Only /a.txt answers 200 with five bytes; every other path gets 404 with no body
			// (length -1).
			exchange.sendResponseHeaders(found ? 200 : 404, found ? 5 : -1);
			exchange.getResponseBody().write(found ? "hello".getBytes() : new byte[0]);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		File dir = new File(WJUtils.getWriteablePath(), "dl");
		dir.mkdirs();
		try {
			assertTrue(WJUtils.downloadFileFromInternet(base + "a.txt", dir + "/a.txt"));
			assertEquals("hello", new String(Files.readAllBytes(Paths.get(dir + "/a.txt"))));
			// A failed download returns false and leaves no file behind.
			assertFalse(WJUtils.downloadFileFromInternet(base + "b.txt", dir + "/b.txt"));
			assertFalse(new File(dir, "b.txt").exists());
		} finally {
			server.stop(0);
		}
		// deleteDir removes the folder together with the downloaded file.
		assertTrue(WJUtils.deleteDir(dir));
		assertFalse(dir.exists());
	}

	@Test
	public void dipPixelRoundingAndMessageDialog() {
		float density = activity.getResources().getDisplayMetrics().density;
		// Both conversions round to the nearest integer; at density 1.5, for example, 10.3 dip is
		// 15.45 px and becomes 15.
		assertEquals(Math.round(10.3f * density), WJUtils.dip2px(activity, 10.3f));
		assertEquals(Math.round(21f / density), WJUtils.px2dip(activity, 21f));
		// The parameter is split at the bar into title and message.
		WJUtils.showMsgDialog("Title|Message");
		idle(10);
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("Title", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}
}
