package wj.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Message;

/**
 * What WJUtils needs from the game's activity. The onBefore and onShow hooks return true when the
 * activity has handled the request itself.
 */
public interface WJUtilsInterface {
	Activity getActivity();

	boolean isUnity();

	boolean onBeforeHandleMessage(Message msg);

	String onBeforeHandleRetStringMessage(int action, String param);

	boolean onShowARCameraDialog(Uri uri, String params);

	boolean onARCameraComplete(String filePath);

	boolean onBeforeShowARDialogPrompt(String params);

	void unityCallback(int tag, String param, int action);

	void iapSuccess(String productIdentifier);
}
