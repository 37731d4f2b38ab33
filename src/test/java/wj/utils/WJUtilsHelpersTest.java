package wj.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class WJUtilsHelpersTest extends AppTestBase {

	@Test
	public void segmentsCrossParallelAndOutside() {
		PointF a = new PointF(0, 0), b = new PointF(4, 0), c = new PointF(1, -1), d = new PointF(1, 1);
		PointF p = WJUtils.Math.linesIntersectPoint(a, b, c, d);
		assertEquals(1, p.x, 1e-6);
		assertEquals(0, p.y, 1e-6);
		assertTrue(WJUtils.Math.linesSegmentIntersect(a, b, c, d));
		assertNull(WJUtils.Math.linesIntersectPoint(a, b, new PointF(0, 1), new PointF(4, 1)));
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
		assertTrue(WJUtils.fixImageToSize(src, new Point(40, 50), dir + "same.png"));
		assertArrayEquals(Files.readAllBytes(Paths.get(src)), Files.readAllBytes(Paths.get(dir + "same.png")));
		assertTrue(WJUtils.fixImageToSize(src, new Point(20, 30), dir + "small.jpg"));
		byte[] jpeg = Files.readAllBytes(Paths.get(dir + "small.jpg"));
		assertEquals((byte) 0xD8, jpeg[1]);
		assertEquals(20, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getHeight());
		assertFalse(WJUtils.fixImageToSize(dir + "none.png", new Point(20, 30), dir + "x.jpg"));
	}

	@Test
	public void roundCornersAreClearAndTheMiddleKept() {
		Bitmap red = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		Bitmap round = WJUtils.toRoundCorner(red, 8);
		assertEquals(0, Color.alpha(round.getPixel(0, 0)));
		assertEquals(Color.RED, round.getPixel(10, 10));
		assertEquals(Color.RED, red.getPixel(0, 0));
	}

	@Test
	public void rectStringIsXYWidthHeight() {
		assertEquals(new Rect(10, 20, 110, 70), WJUtils.parseRectString("10,20,100,50"));
	}

	@Test
	public void preferencesAndPurchasedFlag() {
		WJUtils.writeSharedPreferences("name", "Ann");
		assertEquals("Ann", WJUtils.readSharedPreferences("name"));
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
		assertEquals("12451000", WJUtils.getMetaData("com.google.android.gms.version"));
		assertEquals("", WJUtils.getMetaData("NO_SUCH_KEY"));
	}
}
