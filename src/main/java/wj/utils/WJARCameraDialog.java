package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;

import wj.utils.base.R;

/**
 * Shows the picture it was given; OK fits it to the screen, writes it into the writable path and
 * hands that path to WJUtils.ardialogCallback. With no picture it offers the system camera, whose
 * result WJUtils.onActivityResult handles as for the OPEN_CAMERA command.
 */
public class WJARCameraDialog {
	private static AlertDialog dialog = null;
	
	public static void show(final Activity activity, final Uri uri, String params) {
		WJLog.LOGD("ar camera dialog: " + uri + ", " + params);
		close();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.arcamera_option_title);
		if (uri != null) {
			ImageView imageView = new ImageView(activity);
			imageView.setAdjustViewBounds(true);
			try {
				InputStream in = activity.getContentResolver().openInputStream(uri);
				imageView.setImageBitmap(BitmapFactory.decodeStream(in));
				in.close();
			} catch (Exception e) {
				WJLog.LOGE("ar picture not readable: " + e);
			}
			builder.setView(imageView);
			builder.setPositiveButton(R.string.ok_button_text, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					String filePathNew = WJUtils.getWriteablePath() + "screenshot2cpp.jpg";
					if (WJUtils.fixImageToSize(activity, uri, WJUtils.getScreenSize(), filePathNew))
						WJUtils.ardialogCallback(filePathNew);
				}
			});
		}
		else {
			builder.setPositiveButton(R.string.arcamera_option_photo, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// The same intent, file and request code as the OPEN_CAMERA command.
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					String filePathTmp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camera.jpg";
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePathTmp)));
					try {
						activity.startActivityForResult(intent, WJUtils.REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA);
					} catch (Exception e) {
						WJLog.LOGE("no camera: " + e);
					}
				}
			});
		}
		builder.setNegativeButton(R.string.cancel_button_text, null);
		dialog = builder.show();
	}

	public static void close() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
