/*
 * Exercises message 30, the picture request, from the game's side. request sends it with a tag and
 * a bar-separated parameter and captures the activity started for a result. answer feeds a picked
 * Uri back, and the callbacks show which path reaches the game under the same tag. The seventh
 * field names album or camera. With only two fields, no activity starts and a dialog offers the
 * choice instead. Album pictures come back as screenshot2cpp.jpg in the files directory, and
 * camera pictures as the camera.jpg path in external storage.
 */
package wj.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static wj.utils.WJDialogsTest.click;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class WJARPhotoTest extends AppTestBase {

	private static Uri picture(File file) throws Exception {
		// The parent folder is made first, so the picture can be written under a directory that
		// does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(2000, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private IntentForResult request(int tag, String param) {
		WJUtils.cpp_actionvoid_callback(30, tag, param);
		// 10 ms of looper time lets the message start its activity. The result is null when none
		// was started, which prompt relies on.
		idle(10);
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void answer(IntentForResult request, Uri picked) {
		// The picked Uri travels as the result's data; the camera test passes null and gets the
		// camera file's path back instead.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
		idle(10);
	}

	private String scaled() {
		return activity.getFilesDir() + "/screenshot2cpp.jpg";
	}

	@Test
	public void albumCommandReturnsScaledPictureWithRequestTag() throws Exception {
		IntentForResult pick = request(7, "a|b|c|d|e|f|OPEN_ALBUM,1");
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		answer(pick, picture(new File(activity.getCacheDir(), "p.png")));
		assertEquals("[tag=7 action=-1 param=" + scaled() + "]", callbacks().toString());
		assertTrue(new File(scaled()).length() > 0);
	}

	@Test
	public void cameraCommandReturnsCameraPicture() throws Exception {
		IntentForResult shot = request(8, "a|b|c|d|e|f|OPEN_CAMERA,1");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The file is written after the request but before the result, at the path the app
		// reports.
		File camera = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
		picture(camera);
		answer(shot, null);
		assertEquals("[tag=8 action=-1 param=" + camera.getAbsolutePath() + "]", callbacks().toString());
	}

	private AlertDialog prompt(int tag, int button) {
		assertNull(request(tag, "a|b"));
		click(ShadowAlertDialog.getLatestAlertDialog(), button);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void promptAlbumShowsPictureAndOnlyOkReturnsIt() throws Exception {
		Uri picked = picture(new File(activity.getCacheDir(), "p.png"));
		// Neutral on the first dialog starts the album pick, and the picked picture is then
		// previewed in a second dialog.
		prompt(9, DialogInterface.BUTTON_NEUTRAL);
		answer(shadowOf(activity).getNextStartedActivityForResult(), picked);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(((ImageView) shadowOf(dialog).getView()).getDrawable());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[tag=9 action=-1 param=" + scaled() + "]", callbacks().toString());

		prompt(9, DialogInterface.BUTTON_NEUTRAL);
		answer(shadowOf(activity).getNextStartedActivityForResult(), picked);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Negative closes the preview without a callback, so the count stays at the single line
		// from the first pass.
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertEquals(1, callbacks().size());
	}

	@Test
	public void promptPhotoOffersCameraAndPauseClosesDialog() {
		// Positive on the first dialog opens a second one, whose positive button starts the camera
		// with the camera request code.
		click(prompt(10, DialogInterface.BUTTON_POSITIVE), DialogInterface.BUTTON_POSITIVE);
		IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		assertEquals(WJUtils.REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA, shot.requestCode);

		AlertDialog dialog = prompt(10, DialogInterface.BUTTON_POSITIVE);
		assertTrue(dialog.isShowing());
		controller.pause();
		assertFalse(dialog.isShowing());
	}
}
