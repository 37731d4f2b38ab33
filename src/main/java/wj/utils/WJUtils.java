/*
 * Bridges a native or engine game layer to the Android activity through static entry points. Void
 * actions enter through cpp_actionvoid or cpp_actionvoid_callback, which pack an action code and a
 * '|'-separated parameter string into a Message; the Handler built in start() delivers it to
 * handleMessage on the thread that ran start(), where it is turned into dialogs, intents, rating
 * prompts, video or photo flows. Queries that need an answer go through cpp_action_retstring,
 * which returns a string straight away on the caller's thread. Results travel back through
 * callbackPlatform, which lets a subclass consume them and otherwise routes them to
 * activityInterface.unityCallback or the native cppcallback. Almost everything reads the static
 * activityObj, activityInterface, singleInstance and handler, so start() must run before any other
 * member is used.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvabex.utils.LBChannel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.base.R;

public abstract class WJUtils implements Handler.Callback, WJMoviePlayer.Callback {
	/**
	 * Geometric helpers for two segments AB and CD, written in parametric form: a point on AB is A
	 * + t(B - A) and a point on CD is C + u(D - C).
	 */
	public static class Math {
		/**
		 * On a true result with non-parallel segments, p.x holds t along AB and p.y holds u along
		 * CD. Example: A(0,0), B(2,0), C(1,-1), D(1,1) gives delta 4, numerators 2 and 2, so t = u
		 * = 0.5. The lines cross at (1,0).
		 */
		public static boolean lineIntersect(PointF A, PointF B, PointF C, PointF D, PointF p) {
		    /*
		     计算线段AB与线段CD的交点
		     */
			if ((A.x == B.x && A.y == B.y) || (C.x == D.x && C.y == D.y)) {
		        return false;//线段不存在
			}
			
			// delta is the 2D cross product of the two direction vectors; it is zero exactly when
			// AB and CD are parallel or collinear.
			float delta = (B.x - A.x)*(D.y - C.y) - (B.y - A.y)*(D.x - C.x);
			// The two numerators are the cross products (C - A) x (D - C) and (C - A) x (B - A);
			// dividing each by delta gives t and u.
			p.x = (D.x - C.x)*(A.y - C.y) - (D.y - C.y)*(A.x - C.x);
			p.y = (B.x - A.x)*(A.y - C.y) - (B.y - A.y)*(A.x - C.x);
			
			// In the parallel case p is left holding the undivided numerators, and the method
			// reports true only when one of them is zero.
			if (delta == 0) {//平行或重合
			    return (p.x == 0 || p.y == 0);//重合
			}else {
				p.x /= delta;
				p.y /= delta;
			    return true;
			}					
		}
		
		/**
		 * Returns the point where the infinite lines through AB and CD meet, using only t from
		 * lineIntersect; it is not limited to the segments. Returns null when lineIntersect
		 * reports no intersection. With the example above it returns (1,0).
		 */
		public static PointF linesIntersectPoint(PointF A, PointF B, PointF C, PointF D) {
		    /*
		     计算线段AB与线段CD的交点,返回交点
		     */	
			PointF p = new PointF();
			PointF result = null;			
			
			if (lineIntersect(A, B, C, D, p)) {
				result = new PointF();
				// Both coordinates use p.x, the t parameter on AB; p.y, the parameter on CD, is
				// not needed to place the point.
				result.x = A.x + p.x * ( B.x - A.x ); 
				result.y = A.y + p.x * ( B.y - A.y );
			}
			
			return result;
		}
		
		/**
		 * True only when the crossing lies on both segments, endpoints included. Example: A(0,0),
		 * B(2,0), C(3,-1), D(3,1) gives numerator 6 over delta 4, so t = 1.5. That is outside
		 * [0,1], so the result is false.
		 */
		public static boolean linesSegmentIntersect(PointF A, PointF B, PointF C, PointF D) {
			PointF p = new PointF();
			// 是否相交
			if (lineIntersect(A, B, C, D, p)) {			
				if( (0<=p.x && p.x<=1) && (0<=p.y && p.y<=1) ){  //判断交点是否在两条线段上
					return true;
				}
			}
			
			return false;
		}	
	}	

	
	private static final String IAP_FOLDER_PATH = "store";
	
	private static final String IAP_FILE_NAME = "productInfo.plist";
	
	protected static final String A4399_IAP_SYNC_SERVER = "http://iap.studio.example/m4399";
	
	protected static final String HUAWEI_IAP_SYNC_SERVER = "http://iap.studio.example/huawei";
	
	/**
	 * Codes whose names contain RETSTR are answered in cpp_action_retstring; codes whose names
	 * contain VOID arrive as Message.what in handleMessage. The same number can serve a RETSTR
	 * name and a VOID name because the two are looked up in separate switches.
	 */
	private static final int ACTION_RETSTR_GET_DEVICE_ORIENTATION = 38;	
	
	private static final int ACTION_RETSTR_TEMPORARY_PATH = 40;
	
	private static final int ACTION_VOID_UMENG = 43;
	
	private static final int ACTION_RETSTR_IOS_CACHE_PATH = 44;
	public static final int ACTION_VOID_CALLBACK_TALKING_START_RECORD = 45;
	public static final int ACTION_VOID_TALKING_STOP_RECORD = 46;
	public static final int ACTION_VOID_CALLBACK_TALKING_START_PLAY = 47;
	public static final int ACTION_VOID_TALKING_STOP_PLAYING = 48;
	
	private static final int _ACTION_VOID_LOCAL_NOTIFI_CLEARALL = 49;
	private static final int _ACTION_VOID_LOCAL_NOTIFI_ADD = 50;
	protected static final int ACTION_VOID_ADCOLONY_PLAY_VIDEO = 51;
	protected static final int ACTION_RETSTR_ADCOLONY_IS_READY = 52;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_REWARD = 53;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START = 54;
	public static final int _ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP = 55;
	private static final int _ACTION_BACK_WITH_NOTIFICATION = 56;	
	protected static final int _ACTION_RETSTR_ADS_REALLY_VISIBLE = 57;
	
	private static final int _ACTION_VOID_CANDY_STORY = 75;	
	protected static final int _ACTION_RETSTR_GET_APK_SIGNATURES = 77;	
	protected static final int _ACTION_VOID_MOREGAME_SHOW_DIALOG = 25;
	
	/**
	 * Dialog ids are the keys of dialogCacheMap and the cases of createDialog. Each TITLE and
	 * NO_TITLE pair builds the same dialog; the NO_TITLE variant just receives a null title.
	 */
	private static final int DIALOG_ID_YESNO_TITLE = 1;
	private static final int DIALOG_ID_YESNO_NO_TITLE = 2;
	private static final int DIALOG_ID_OK_TITLE = 3;
	private static final int DIALOG_ID_OK_NO_TITLE = 4;
	private static final int DIALOG_ID_WAITING = 5;
	private static final int DIALOG_ID_CONFIRM_QUIT = 6;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int REQUEST_CODE_CAMERA_GET_PICTURES = 3001;
	public static final int REQUEST_CODE_GOOGLEPLAY_IAB = 3002;
	public static final int REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM = 3003;
	public static final int REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA = 3004;
	public static final int REQUEST_CODE_SHARE_PHOTO = 3005;
	
	/**
	 * Set by start(). Nearly every static helper dereferences it, so calling them earlier throws
	 * NullPointerException.
	 */
	public static Activity activityObj;
	
	//interface
	public static WJUtilsInterface activityInterface;
	
	public static final int ACTION_VOID_OPEN_URL = 1;
	public static final int ACTION_VOID_SENDMAIL = 2;
	public static final int ACTION_VOID_CALLBACK_DIALOG_YESNO = 3;
	
	public static final int ACTION_VOID_SHOWINFO = 4;  //只显示一条信息到屏幕
	public static final int ACTION_VOID_RESCAN_ALBUM = 6;
	
	public static final int ACTION_VOID_CALLBACK_DIALOG_OK = 7;
	public static final int ACTION_VOID_UPLOAD_PHOTO_FACEBOOK = 8;
	
	public static final int ACTION_VOID_DIALOG_SHOW_WAITING = 9;	
	public static final int ACTION_VOID_DIALOG_HIDE_WAITING = 10;	
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE = 11;
	public static final int _ACTION_VOID_CALLBACK_INAPP_PURCHASE_FAIL = 129;
	
	public static final int ACTION_VOID_CONFIRM_QUIT = 16;
	private static final int _ACTION_VOID_REMOVE_UNUSED_TEXTURES = 15;
	public static final int ACTION_VOID_RESCAN_MEDIA_FILE = 17;
	public static final int ACTION_RETSTR_GET_THISAPP_VERSION_NAME = 18;
	
	public static final int ACTION_RETSTR_GET_ALBUM_PATH = 5;
	public static final int ACTION_RETSTR_GET_DEVICE_MODEL = 26;
	public static final int _ACTION_VOID_GIFT_CODE_SHOW_DIALOG = 108;
	public static final int _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS = 109;
	
	public static final int _ACTION_VOID_SHOW_OFFERWALL = 92;
	public static final int _ACTION_VOID_CALLBACK_OFFERWALL = 91;
	public static final int _ACTION_RETSTR_IS_OFFERWALL_READY = 93;
	public static final int _ACTION_VOID_CALLBACK_PAUSE_SOUND = 94;
	public static final int _ACTION_VOID_CALLBACK_RESUME_SOUND = 95;
	public static final int _ACTION_VOID_CHECK_OFFERWALL_REWARD = 96;
	private static final int _ACTION_VOID_CALLBACK_INAPP_RESTORE = 37;
	
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_SHOW=68;
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_CLOSE = 69;
	public static final int _ACTION_VOID_CALLBACK_MOREGAME_SELECTED = 70;
	
	public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
	public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;
	
	public static final int ACTION_VOID_GAME_INIT_COMPLETE = 14;
	
	protected static final int ACTION_VOID_CHARTBOOST = 31;
	public static final int ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE = 107;
	
	protected static final int ACTION_RETSTR_GET_DEVICE_OS_FULLNAME = 106;
	public static final int ACTION_RETSTR_GET_IDFA_ORIGINAL = 105;
	public static final int ACTION_RETSTR_GET_IDFV_ORIGINAL = 112;
	private static final int _ACTION_RETSTR_CHECK_WIFI_AVAILABLE = 104;
	protected static final int _ACTION_RETSTR_GET_ADS_REAL_SIZE = 102;
	protected static final int _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON = 89;
	protected static final int _ACTION_VOID_CALLBACK_PLAY_VIDEO = 90;
	private static final int _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED = 76;
	
	protected static final int _ACTION_RETSTR_GET_PLATFORM_STORE_NAME = 78;
	protected static final int _ACTION_RETSTR_GET_MOREGAME_ENABLED = 79;
	protected static final int _ACTION_RETSTR_SYSTEM_UPTIME = 80;
	
	private static final int ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME = 126;
	
	protected static final int _ACTION_RETSTR_ISADSREMOVED = 39;
	protected static final int _ACTION_RETSTR_ADS_VISIBLE = 36;
	protected static final int _ACTION_VOID_REMOVE_ADS = 35;
	protected static final int _ACTION_RETSTR_BACK_PRESSED = 32;
	protected static final int _ACTION_VOID_PREPARE_ADS_FULLSCREEN = 41;
	protected static final int _ACTION_VOID_SHOW_ADS_FULLSCREEN = 42;

	protected static final int _ACTION_VOID_SHOW_ADS = 12;
	protected static final int _ACTION_VOID_HIDE_ADS = 13;
	
	private static final int _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES = 28;

	public static final int ACTION_VOID_CALLBACK_DIALOG_3BUTTONS = 27;
	public static final int _ACTION_VOID_MOREGAME_SHOW_BUTTON = 19;
	public static final int _ACTION_VOID_MOREGAME_HIDE_BUTTON = 20;
	protected static final int _ACTION_VOID_MOREGAME_UPDATE = 21;
	protected static final int _ACTION_VOID_RATE_CHECK_ONSTARTUP = 22;
	protected static final int _ACTION_VOID_RATE_PROMPT = 23;
	private static final int _ACTION_VOID_MOREGAME_SET_FOLDER = 24;
	protected static final int _ACTION_VOID_HUAWEI_SYNC_IAP = 110;
	protected static final int _ACTION_RETSTR_GET_TIME_ZONE = 111;
	protected static final int _ACTION_RETSTR_GET_SYSTEM_LANGUAGE = 113;
	protected static final int _ACTION_RETSTR_GET_LOCALIZED_STR = 114;
	protected static final int _ACTION_VOID_SHOW_HUAWEI_SIGNIN_BUTTON = 115;
	protected static final int _ACTION_VOID_HIDE_HUAWEI_SIGNIN_BUTTON = 116;	
	protected static final int _ACTION_VOID_VIBRATE = 117;
	
	protected static final int _ACTION_RETSTR_INTERSTITIAL_READY = 118;
	protected static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_START = 119;	
	protected static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_STOP = 120;
	protected static final int _ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL = 121;
	protected static final int _ACTION_VOID_CALLBACK_ADS_CLICK = 122;
	public static final int _ACTION_REGISTER_NOTIFICATION = 123;
	public static final int _ACTION_VOID_RICH_SHARE_PHOTO = 125;
	public static final int _ACTION_RETSTR_GET_FENVABEX_CHANNEL = 126;
	public static final int _ACTION_VOID_CALLBACK_SUBSCRIPTION = 127;
	public static final int _ACTION_VOID_CHECK_SUBSRIPTION = 128;
	private static final int _ACTION_VOID_FORPARENTS_SHOW_DIALOG = 63;
	public static final int _ACTION_VOID_FIRST_TIME_RATE = 124;
	public static final int _ACTION_VOID_CALLBACK_SHOW_GDPR_DIALOG = 131;
	public static final int _ACTION_VOID_GDPR_AD_STATUS = 132;
	public static final int _ACTION_VOID_SHOW_SHOW_SUBSCRIPTION_INFO = 130;	
	
	private static final int ACTION_RETSTR_GET_MAC = 66;
	private static final int _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 64;
	private static final int ACTION_RETSTR_GET_IFA = 65;
	private static final int _ACTION_RETSTR_GET_ANDROID_PACKAGENAME = 73;
	public static final int ACTION_VOID_AWARD_SHOW_DIALOG = 29;
	private static final int ACTION_RETSTR_GET_UDID = 67;
	private static final int ACTION_RETSTR_GET_DEVICE_OS_VERSION = 72;
	
	private static final int ACTION_RETSTR_GET_DEVICE_TYPE = 33;
	
	private static final int _ACTION_VOID_CALLBACK_ARCAMERA = 30;
	
	private static final int ACTION_VOID_IOS_SHARE_PHOTO = 71;
	private static final int ACTION_IOS_SAVEPHOTO_TO_ALBUM = 34;	
	
	/**
	 * Orientation codes; cpp_action_retstring answers the orientation query with the literal "0"
	 * of its own.
	 */
	private static final String DEVICE_ORIENTATION_UNKNOWN = "0";
	private static final String DEVICE_ORIENTATION_FACEUP = "1";
	private static final String DEVICE_ORIENTATION_FACEDOWN = "2";
	private static final String DEVICE_ORIENTATION_LandscapeLeft = "3";
	private static final String DEVICE_ORIENTATION_LandscapeRight = "4";
	private static final String DEVICE_ORIENTATION_Portrait = "5";
	private static final String DEVICE_ORIENTATION_PortraitUpsideDown = "6";
	/**
	 * Created only when still null, so a second start() keeps the first Handler, whose callback is
	 * the instance that created it.
	 */
	protected static Handler handler = null;
	/**
	 * Saved by showARDialogAlbum and handed to the AR camera dialog once the picked image returns
	 * under REQUEST_CODE_CAMERA_GET_PICTURES.
	 */
	private String lastARDialogPromptParams;
	/**
	 * Set true by the _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON message; nothing in this class
	 * clears it.
	 */
	private boolean isMoreGameEventCallbackEnabled = false;
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Dialog> dialogCacheMap = new HashMap<Integer, Dialog>();
	/**
	 * Assigned in start(); getInstance returns null before that.
	 */
	private static WJUtils singleInstance = null;   
	
	public static WJUtils getInstance() {
		return singleInstance;
	}
	
	/**
	 * Tag of the most recent posted action, written when the message is posted rather than when it
	 * is handled; call_cpp_back(String) answers to it, and -1 means no caller yet. If two actions
	 * are posted before the first is handled, both see the second tag.
	 */
	private static int lastCallbackTag = -1;
	/**
	 * Snapshot of lastCallbackTag taken when the AR camera action is handled, so later actions
	 * cannot redirect the photo result.
	 */
	private static int lastCallbackArCameraTag = -1;
	/**
	 * Snapshot taken when a purchase starts, so iapSuccess answers the caller that requested it
	 * even if other actions arrive in between.
	 */
	private static int lastIapCallbackTag = -1;
	/**
	 * Static, so it describes the process-wide activity state rather than one instance.
	 */
	private static boolean isPaused = false;
	

	public static native String javaActionRetString(int action, String param);
	/**
	 * Used by callbackPlatform to deliver results to the native side when
	 * activityInterface.isUnity() is false.
	 */
	private static native void cppcallback(int tag, String retString, int action);
	
	/**
	 * Falls back to "0" when start() has not yet created an instance.
	 */
	public static String onBackPressed() {
		if (singleInstance != null) {
			return singleInstance.onBackKeyPressed();
		} 
		
		return "0";
	}
	
	/**
	 * Store-specific and lifecycle hooks each subclass supplies; start() calls onActivityCreate
	 * last, and onStart, onStop, onPause and onResume forward to the matching hook.
	 */
	protected abstract void requestIap(final String productIdentifier);
	public abstract void registerIap();
	public abstract void unRegisterIap();
	public abstract String getPlatformName();
	public abstract String getStoreName();
	public abstract void extractObbFile();
	protected abstract String getPlatformMoreGameUrl();
	protected abstract void onActivityPause();
	protected abstract void onActivityCreate();
	protected abstract void onActivityResume();
	protected abstract void onActivityStart();
	protected abstract void onActivityStop();
	public abstract void registerNotification();
	
	/**
	 * Subclass hook consulted before the built-in switch; returning true skips the default
	 * handling for that message.
	 */
	protected boolean onHandleMessage(Message message) {
		return false;
	}	
	
	/**
	 * A non-null return from this hook becomes the answer and the built-in switch is skipped.
	 */
	protected String onHandleRetStringMessage(int action, String param) {
		return null;
	}
	
	/**
	 * Returning true swallows the callback so neither the isUnity() route nor cppcallback sees it.
	 */
	protected boolean onHandleCallbackToPlatform(int tag, String retString, int action) {
		return false;
	}
	
	/**
	 * Checked before the quit confirmation dialog is shown; false makes the quit action do
	 * nothing.
	 */
	protected abstract boolean canExitGame();
	
	/**
	 * Plays R.raw.titlesound once on the music stream and releases the player from its completion
	 * listener. If MediaPlayer.create fails and returns null, the resulting exception is caught
	 * and only printed.
	 */
	public void playFenvabexSound() {
		try {
			MediaPlayer player = MediaPlayer.create(activityObj.getApplicationContext(), R.raw.titlesound);  
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.start();													
			player.setLooping(false);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects four '|' fields: url, skip label, skip rect "x,y,w,h" and target frame "x,y,w,h".
	 * Example: "movie.mp4|Skip|10,10,80,40|0,0,0,0" has a zero-width frame, so it plays full
	 * screen, and it shows a skip button because the label is non-empty and the rect is 80 wide.
	 * Fewer than four fields throws ArrayIndexOutOfBoundsException.
	 */
	protected void playVideo(final String param) {
	// url | skipString | rect string | frame string
		String[] paraList = param.split("\\|");
		
		String url = paraList[0];
		String skipString = paraList[1];
		Rect skipRect = parseRectString(paraList[2]);
		
		Rect targetFrame = parseRectString(paraList[3]);
		
		// The player is attached to the overlay layout; onPlayCompleted later removes it from the
		// same layout.
		WJMoviePlayer moviePlayer = new WJMoviePlayer(getActivity());		
		getAbsLayout().addView(moviePlayer);		
		if (targetFrame.width() != 0)
			moviePlayer.setFrame(targetFrame);
		else
			moviePlayer.setFullScreen();
		
		moviePlayer.play(url, this);
		
		WJLog.LOGD("playVideo" + "param: " + param);
		
		if (skipString.length() > 0 && skipRect.width() > 0) {			
			moviePlayer.showSkipButtonOnClick(skipString, skipRect);
		}
	}
	
	/**
	 * Always builds the dialog on activityObj inside runOnUiThread, so it can be called from any
	 * thread; the OK button only closes the dialog.
	 */
	public static void alert(Context context, final String title, final String message) {
		activityObj.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String ok = activityObj.getApplicationContext().getString(R.string.ok_button_text);
				AlertDialog.Builder builder = new AlertDialog.Builder(activityObj);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setNeutralButton(ok, null);
				builder.create().show();
			}
		});
	}
	
	public static void alert(String title, String message) {
		alert(activityObj, title, message);
	}

	/**
	 * Stops at the first key whose meta-data is missing or empty, shows an error alert naming it
	 * and returns false.
	 */
	protected boolean checkedKey(String... keys) {
		for (String key : keys) {
			String value = getMetaData(key);
			if (value == null || value.length() == 0) {
				alert("ERROR", "Please put Value \""+key+"\" in meta-data" );
				return false;
			}
		}

		return true;
	}	
  
  /**
   * Bundle.getInt returns def both when the key is absent and when it holds a non-integer value,
   * such as a string.
   */
  public static int getMetaDataInt(String key, int def) {
	  int result = def;
	  
	  PackageManager packageManager = null;
	  ApplicationInfo applicationInfo = null;
	  try {
		  packageManager = activityObj.getPackageManager();
		  applicationInfo = packageManager.getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
	  } catch (PackageManager.NameNotFoundException e) {
		  return result;
	  }
	  if (applicationInfo.metaData != null) {
		  result = applicationInfo.metaData.getInt(key, def);
		  
	  }	  
	  
	  return result;
  }
  
  /**
   * -1 doubles as the "absent" marker, so a meta-data integer that is really -1 also reads as "".
   */
  public static String getMetaDataIntString(String key) {
	  PackageManager packageManager = null;
	  ApplicationInfo applicationInfo = null;
	  try {
		  packageManager = activityObj.getPackageManager();
		  applicationInfo = packageManager.getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
	  } catch (PackageManager.NameNotFoundException e) {
		  return "";
	  }
	  if (applicationInfo.metaData == null) {
		  return "";
	  }		
	  
	  int data = applicationInfo.metaData.getInt(key, -1);
	  if (data != -1)
		  return String.valueOf(data);
	  
	  return "";
  }
  
  /**
   * Both the package-lookup failure and a missing meta-data bundle yield "" rather than null.
   */
  public static String getMetaData(String key) {
	  PackageManager packageManager = null;
	  ApplicationInfo applicationInfo = null;
	  try {
		  packageManager = activityObj.getPackageManager();
		  applicationInfo = packageManager.getApplicationInfo(activityObj.getPackageName(), PackageManager.GET_META_DATA);
	  } catch (PackageManager.NameNotFoundException e) {
		  return "";
	  }
	  if (applicationInfo.metaData == null)
		  return "";		  
	  
	  // integer values are returned as their string form
	  String data = applicationInfo.metaData.getString(key);
	  if (data == null) {		  
		  int dataInt = applicationInfo.metaData.getInt(key, -1);
		  if (dataInt != -1)
			  return String.valueOf(dataInt);
		  return "";
	  }
	  
	  return data;
	  
  }
  public Activity getActivity() {
	  return activityObj;
  }
  
  public WJUtilsInterface getInterface() {
	  return activityInterface;
  }
  
  /**
   * Returns "" in this class; subclasses can override it.
   */
  protected String getGAID(Context context) {
	  return "";
  }
  
  /**
   * Reports ACTION_VOID_CONFIRM_QUIT with tag 0 to the platform side instead of finishing the
   * activity here.
   */
  protected void exitGame() {
	  call_cpp_back(0, "", ACTION_VOID_CONFIRM_QUIT);
  }
  
  public String onBackKeyPressed() {
	  	return "0";
  }  

  /**
   * Reports completion first, then releases the player and detaches its view from the overlay
   * layout.
   */
  @Override
  public void onPlayCompleted(WJMoviePlayer moviePlayer) {
	  callbackPlatform(0, "", _ACTION_VOID_CALLBACK_PLAY_VIDEO);
	  moviePlayer.releasePlayer();
	  getAbsLayout().removeView(moviePlayer);
  }
  
  /**
   * Fills the "title" and "text" keys that createDialog reads for every dialog id.
   */
  private void confirmQuit() {
	  
	  Bundle bundle = new Bundle();
	  bundle.putString("title", activityObj.getResources().getString(R.string.quit_dialog_title));
	  bundle.putString("text", activityObj.getResources().getString(R.string.quit_dialog_text));	  
	  
	  showDialog(DIALOG_ID_CONFIRM_QUIT, bundle);
	  
  }
  
  /**
   * Runs for each message posted by cpp_actionvoid_callback. The host hook goes first, then the
   * subclass hook, then the switch, and the first layer that handles the message ends processing.
   */
  @Override
  public boolean handleMessage(Message msg) {
	  String paraString = "";
	  
	  if (activityInterface.onBeforeHandleMessage(msg))
		return true;
	  
	  if ( onHandleMessage(msg)) {
		  return true;
	  }
	  
	  
	  // The parameter string travels under the "param" key; messages built elsewhere without it
	  // leave paraString null, and cases that split it would then throw.
	  paraString = msg.getData().getString("param");
	  switch (msg.what) {
	  case ACTION_VOID_OPEN_URL:
		  openURL(paraString);
		  break;
	  case ACTION_VOID_SENDMAIL:
		  sendMail(paraString);
		  break;
	  case ACTION_VOID_CALLBACK_DIALOG_YESNO:
	  case ACTION_VOID_CALLBACK_DIALOG_OK:
	  case ACTION_VOID_DIALOG_SHOW_WAITING:
	  case ACTION_VOID_CALLBACK_DIALOG_3BUTTONS:
	  {
		  // Format is "title|text" or just "text"; the three-button form continues
		  // "|btn1|btn2|btn3". Example: "Quit?|Leave now?" gives a titled yes/no dialog, and
		  // "Saved" gives one without a title. split drops trailing empty fields, and a leading
		  // '|' still counts as a title, one that is empty.
		  String[] paraList = paraString.split("\\|");
		  boolean hasTitle;
		  String txt;
		  String title;
		  
		  if (paraList.length >= 2) {
			  hasTitle = true;
			  txt = paraList[1];
			  title = paraList[0];
		  }
		  else {
			  hasTitle = false;
			  txt = paraList[0];
			  title = null;
		  }

		  // The parsed values are written back into the message's own bundle under the keys
		  // createDialog and showDialog3Buttons read.
		  msg.getData().putString("title", title);
		  msg.getData().putString("text", txt);		  

		  if (msg.what == ACTION_VOID_CALLBACK_DIALOG_YESNO)
			  showDialog(hasTitle?DIALOG_ID_YESNO_TITLE:DIALOG_ID_YESNO_NO_TITLE, msg.getData());
		  else
		  if (msg.what == ACTION_VOID_CALLBACK_DIALOG_OK) 			  			  		  
			  showDialog(hasTitle?DIALOG_ID_OK_TITLE:DIALOG_ID_OK_NO_TITLE, msg.getData());
		  else  
		  if (msg.what == ACTION_VOID_DIALOG_SHOW_WAITING) 
			  showDialog(DIALOG_ID_WAITING, msg.getData());
		  else if (msg.what == ACTION_VOID_CALLBACK_DIALOG_3BUTTONS) {
			  // The three-button form needs at least three fields; with fewer, paraList[2] throws.
			  msg.getData().putString("btn1", paraList[2]);
			  if (paraList.length >= 4)
				  msg.getData().putString("btn2", paraList[3]);
			  
			  if (paraList.length >= 5)
				  msg.getData().putString("btn3", paraList[4]);
			  	
			  showDialog3Buttons(msg.getData());
		  }
	  }
	  	break;
	  case ACTION_VOID_SHOWINFO:
		  Toast.makeText(getActivity(), paraString, Toast.LENGTH_LONG).show();
		  break;
	  case ACTION_VOID_RESCAN_ALBUM:		 
		 MediaScannerConnection.scanFile(getActivity(), new String[] { getAlbumPath(paraString)},  null,  null );		  		  		  
		  break;
	  case ACTION_VOID_UPLOAD_PHOTO_FACEBOOK:
		  uploadPhotoToFacebook(paraString);
		  break;
	  case ACTION_VOID_DIALOG_HIDE_WAITING:
		  hideDialog(DIALOG_ID_WAITING);
		  break;
	  // The tag is copied before the purchase starts so that iapSuccess can answer the right
	  // caller later.
	  case _ACTION_VOID_CALLBACK_INAPP_PURCHASE:
		  lastIapCallbackTag = lastCallbackTag;
		  requestIap(paraString);
		  break;		  
	  case ACTION_VOID_GAME_INIT_COMPLETE:
		  gameInitComplete();
		  break;
	  case ACTION_VOID_CONFIRM_QUIT:
		  // When the subclass forbids exiting, the quit request is silently dropped.
		  if (canExitGame()) {
			  confirmQuit();
		  }
		  break;
	  case ACTION_VOID_RESCAN_MEDIA_FILE:
		  //单个文件scan
		  MediaScannerConnection.scanFile(getActivity(), new String[] { paraString},  null,  null );
		  break;
	  case _ACTION_VOID_MOREGAME_SHOW_BUTTON:
		  showMoreGameButton(paraString);
		  break;
	  case _ACTION_VOID_MOREGAME_HIDE_BUTTON:
		  hideMoreGameButton();		
		  break;
	  case _ACTION_VOID_MOREGAME_UPDATE:
		  updateMoreGameData(paraString);
		  break;
	  case _ACTION_VOID_RATE_CHECK_ONSTARTUP:
		  checkRatingOnStartup(paraString);
		  break;
	  case _ACTION_VOID_RATE_PROMPT:
		  promptForRating(paraString);
		  break;
	  case _ACTION_VOID_MOREGAME_SHOW_DIALOG:
		  showMoreGameDialog(paraString);
		  break;
	  case ACTION_VOID_AWARD_SHOW_DIALOG: 
		  showAwardDialog(paraString);		  
		  break;	
	  case _ACTION_VOID_CALLBACK_ARCAMERA:	
		  // Keeps the requesting tag for ardialogCallback, which may run much later after an
		  // activity result.
		  lastCallbackArCameraTag = lastCallbackTag;		
		  showARDialogPrompt(paraString);		
		  break;
	  case ACTION_IOS_SAVEPHOTO_TO_ALBUM:
		  // On this platform the save request only shows the saved message to the user.
		  showMsgDialog(activityObj.getResources().getString(R.string.savetoalbum_msg));
		  break;
	  case ACTION_VOID_UMENG:		
		  umengEvent(paraString);
		  break;
	  case _ACTION_VOID_FORPARENTS_SHOW_DIALOG:
		  showForParentsDialog(paraString);
		  break;
	  case _ACTION_VOID_CANDY_STORY:
		  showCandyStory(paraString);			
		  break;
	  case _ACTION_VOID_SET_MOREGAME_EVENT_CALLBACK_ON:
		  isMoreGameEventCallbackEnabled = true;
		  break;		
	  case _ACTION_VOID_CALLBACK_PLAY_VIDEO:
		  playVideo(paraString);
		  break;
	  case _ACTION_VOID_GIFT_CODE_SHOW_DIALOG:
		  showGiftCodeDialog(paraString);
		  break;
	  case _ACTION_VOID_VIBRATE:
		  vibrateDevice();
		  break;
	  default:
		  break;
	  }
	  
	  // Every message, known or not, is reported as handled to the Handler.
	  return true;
  }
  
  /**
   * Prefers the content Uri when both a context and a Uri are given, otherwise opens filePath.
   * Returns null if opening fails or nothing usable is passed, and the caller must close the
   * stream.
   */
  private static InputStream getInputStream(Context context, Uri fileUri, String filePath)
  {
      if (context != null && fileUri != null)
      {
          // 那么使用上下文对象的内容解析器去尝试解析URI返回对应的输入流
          InputStream is = null;
          try 
          {
              is = context.getContentResolver().openInputStream(fileUri);
          } 
          catch (Exception e) 
          {
              e.printStackTrace();
              
          }

          
          return is;
      }
      else if (filePath != null)
      {
          //否则通过文件路径去获取流
          try
          {
              return new FileInputStream(filePath);
              
          }
          catch (Exception e)
          {
              e.printStackTrace();
              
          }
      }
      
      return null;
      
  }
  
  /**
   * Path-based variant; writing back to the same path is allowed and short-circuits when no resize
   * is needed.
   */
  public static boolean fixImageToSize(String fileImagePath, Point maxSize,String filePathNew)
  {
      return fixImageToSize(null, null, fileImagePath, maxSize, filePathNew);
      
  }
  
  /**
   * Uri-based variant, used for images picked from a gallery or content provider.
   */
  public static boolean fixImageToSize(Context context, Uri fileImageUri, Point maxSize,String filePathNew)
  {
      return fixImageToSize(context, fileImageUri, null, maxSize, filePathNew);
      
  }
  
  /**
   * Works in two passes: a bounds-only decode measures the image, then the file is either copied
   * byte for byte when it already fits maxSize or re-decoded with sub-sampling and saved as JPEG.
   * Returns true only when filePathNew was written, or already holds the image.
   */
  private static boolean fixImageToSize(Context context, Uri fileImageUri, String fileImagePath, Point maxSize,String filePathNew)
  {
      //返回对象，定义图片看是否符合要求
      boolean bRet = false;
      
      //计算尺寸和需要的信息
      BitmapFactory.Options option = new BitmapFactory.Options();
      //只是加载出图片的尺寸宽高信息
      option.inJustDecodeBounds = true;
      // Each pass opens a fresh stream because decoding consumes the previous one.
      InputStream in = getInputStream(context, fileImageUri, fileImagePath);
      if (in == null)
      {
          return false;
      }

      // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel memory is
      // allocated. If the data cannot be decoded they stay -1, both ratios below come out as 0 and
      // the file is copied unchanged.
      BitmapFactory.decodeStream(in, null, option);
      // 关闭输入流
      try
      {
          in.close();
      } 
      catch (IOException e)
      {
      }
         
/**猜测和目标值相比对应的缩小宽度和高度的比例
*如：targetW = 500;targetH = 800;
*srcW = 1000;srcH = 1000;
*可得widthRatio = 2;heightRatio = 1.25
**/
      int widthRatio = (int) java.lang.Math.ceil((float) option.outWidth / maxSize.x);
      // Ratios are rounded up, so any overshoot forces sampling. Example: a 3000x2000 image
      // against a 1080x1920 limit gives widthRatio ceil(2.78) = 3 and heightRatio ceil(1.04) = 2.
      int heightRatio = (int) java.lang.Math.ceil((float) option.outHeight / maxSize.y);
      
/**如果比值> 1，则修改sampleSize为其比值大者 
 * 如果比值 <= 1，表示宽或高小于或者等于指定的最大值，就不小了，那么下次也继续判断; **/  
      if (widthRatio <= 1 && heightRatio <= 1)
      {
/**如果比值 <= 1，表示宽或高小于或者等于指定的最大值，那么下次就不用判断了**/
          if (fileImagePath != null && fileImagePath.equals(filePathNew))
          {
              //因为是本身，直接返回不需要处理
              return true;
              
          }
          
          //再次获取输入流
          in = getInputStream(context, fileImageUri, fileImagePath);
          // This branch keeps the original bytes, so an image that already fits keeps its format
          // and quality.
          if (in == null)
          {
              return false;
          }

          //读取图片内容
          // 创建一个输出字节流对象
          FileOutputStream out = null;
          // 复制的缓冲区
          byte[] b = new byte[512];
          // 读取出的长度
          int len = 0;
          try
          {
              // 打开输出流
              out = new FileOutputStream(new File(filePathNew));
              // 循环复制
              while ((len = in.read(b)) > 0)
              {
                  // 向输出流写入
                  out.write(b, 0, len);
                  
              }
              
              // Set only after the whole stream has been copied; any exception during the copy
              // leaves false.
              bRet = true;
          }
          catch (Exception e)
          {
              bRet = false;
         
          }
          finally
          {
              //关闭资源
              if (out != null)
              {
                  try
                  {
                      out.close();
                      
                  }
                  catch (IOException e)
                  {
                  }
                  
              }
              
              if (in != null)
              {
                  try
                  {
                      in.close();
                      
                  }
                  catch (IOException e)
                  {
                  }
                  
              }
          }
          
      }
      else
      {
/**重新缩放规模，重新采样。如by等于2是，原图的1/2，by等于4时时原图的1/4。
 * 取宽或高的缩小比值 最大值，以保证一定能够在宽高均不大于指定最大值的情况下加载出来**/          
          if (widthRatio > heightRatio)
          {
              // The larger ratio wins so that both dimensions shrink at least as much as the
              // stricter limit needs; in the 3000x2000 example the sample size is 3.
              option.inSampleSize = widthRatio;
              
          }
          else
          {
              option.inSampleSize = heightRatio;
              
          }
          
          //再次修改option内容
          option.inJustDecodeBounds = false;
          //再次获取输入流
          in = getInputStream(context, fileImageUri, fileImagePath);
          if (in == null)
          {
              return false;
          }

          // Second decode, this time with pixels, reading every inSampleSize-th pixel in each
          // direction.
          Bitmap bitmap = BitmapFactory.decodeStream(in, null, option);
          // 关闭输入流
          try
          {
              in.close();
          } 
          catch (IOException e)
          {
          }
         
          if (bitmap == null)
          {
              return false;
          }
          
 /**有了bitmap和目标文件名，就可以利用输出流进行输出了 
       压缩格式：JPEG 压缩质量：90**/ 
          // 创建一个输出字节流对象
          FileOutputStream out = null;
          try 
          {
              out = new FileOutputStream(filePathNew);
              if (out != null) 
              {
                  // The output is always JPEG at quality 90, whatever the source format or the
                  // extension of filePathNew.
                  bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                  out.flush();
                  out.close();
                  // Nulling out after the explicit close keeps the finally block from closing the
                  // stream a second time.
                  out = null;
                  bRet = true;
                  
              }
              
          } 
          catch (Exception e) 
          {
              bRet = false;
              e.printStackTrace();
             
          } 
          finally 
          {
              if (out != null) 
              {
                  try 
                  {
                      out.close();
                  } 
                  catch (IOException e)
                  {
                      e.printStackTrace();
                      
                   }
              }
          }

          // The decoded bitmap only exists to produce the file, so it is freed as soon as the
          // write is done.
          bitmap.recycle();
          
      }
      
      return bRet;
  }
  
  public static void showMoreGameDialog(String params) {	  
  }
  
  public static void onGiftCodeSuccess(final String giftCode)
  {
	  // Reported with tag 0, so it does not depend on lastCallbackTag.
	  callbackPlatform(0, giftCode, _ACTION_VOID_CALLBACK_GIFT_CODE_SUCCESS);
  }
  
  public void showGiftCodeDialog(String params) {
  }
  
  /**
   * A single field is opened as-is. "appId|url" gets query parameters appended, using '?' or '&'
   * depending on whether the url already has a query. Example: "42|page" becomes
   * "page?appId=42&platform=...&likeInfo.udid=...&likeInfo.mac=...&lang=en". Fields after the
   * second are ignored.
   */
  public void showAwardDialog(String url) {
	  String title;	  
	  title = activityObj.getApplicationContext().getString(R.string.award_dialog_title); 
	  
	  String[] paraList = url.split("\\|");
	  
	  if (paraList.length == 1) {
		  //直接是个网址 
		  showInnerWebView(url, title);
		  return;
	  }
	  
	  String appId = paraList[0];
	  url = paraList[1];
	  
	  String _platform = getPlatformName();	  
	  String _udid = OpenUDID_manager.getOpenUDID();
	  String _mac = getMacSHA1();
	  
	  StringBuilder strBuilder = new StringBuilder(url);
	  if ( url.indexOf('?') < 0 ) {
		  strBuilder.append("?");
	  }
	  else
		  strBuilder.append("&");
	  
	  strBuilder.append("appId=").append(appId);
	  strBuilder.append("&platform=").append(_platform);
	  strBuilder.append("&likeInfo.udid=").append(_udid);
	  strBuilder.append("&likeInfo.mac=").append(_mac);
	  strBuilder.append("&lang=").append(Locale.getDefault().getLanguage());

	  showInnerWebView(strBuilder.toString(), title);	  
  }
  
  public static void cpp_actionvoid(int eventTag, String parameters) {
	  // Reuses the previous caller's tag, so a void action posted this way answers whoever set
	  // lastCallbackTag last.
	  cpp_actionvoid_callback(eventTag, lastCallbackTag, parameters);  
  }
  
  public void showCandyStory(String url) {
	  String title = activityObj.getApplicationContext().getString(R.string.candy_story_title);
	  // Closing the page reports _ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED with tag 0 instead of
	  // the caller's tag.
	  showInnerWebView(url, title, _ACTION_VOID_CANDY_STORY, new WJAwardDialog.Callback() {
		
		@Override
		public void onClose(int arg) {
			call_cpp_back(0, "", WJUtils._ACTION_VOID_CALLBACK_CANDY_STORY_CLOSED);
		}
	});
	  
  }
  
  public void showForParentsDialog(String paraString) {		  
	  // Requires "appId|url"; fewer fields throws ArrayIndexOutOfBoundsException.
	  String[] paraList = paraString.split("\\|");
	  
	  String appId = paraList[0];
	  String url = paraList[1];
	  String devicetype = getPlatformName();
	  String lang = Locale.getDefault().getLanguage();
	  
	  StringBuilder strBuilder = new StringBuilder(url);
	  if ( url.indexOf('?') < 0 ) {
		  strBuilder.append("?");
	  }
	  else
		  strBuilder.append("&");
	  
	  strBuilder.append("appId=").append(appId);	  
	  // devicetype carries getPlatformName() and os_lang carries the default locale's language
	  // code.
	  strBuilder.append("&devicetype=").append(devicetype);
	  strBuilder.append("&os_lang=").append(lang);
	  String title = activityObj.getApplicationContext().getString(R.string.for_parents_title);
	  showInnerWebView(strBuilder.toString(), title);		  
  }
  
  public void showInnerWebView(String url, final String title) {
	  // Plain pages use callback tag 0 and no close callback.
	  showInnerWebView(url, title, 0, null);	  
  }
  
  public void showInnerWebView(String url, final String title, int callbackTag, WJAwardDialog.Callback callback) {	  
	  WJLog.LOGD("show inner webview:" + title + ", " + url);	  
	  WJAwardDialog.show(getActivity(), url, title, callbackTag, callback);
	  
  }
  
  /**
   * Expects seven comma-separated fields: x, y, width, height, anchor (only its first character is
   * used), normal icon and highlighted icon. A non-numeric coordinate throws
   * NumberFormatException.
   */
  public static void showMoreGameButton(String param) {
	  String[] paraList = param.split(",");
	  
	  int x = Integer.parseInt(paraList[0]);
	  int y = Integer.parseInt(paraList[1]);
	  int width = Integer.parseInt(paraList[2]);
	  int height = Integer.parseInt(paraList[3]);
	  char anchorType = paraList[4].charAt(0);
	  String normailIconFile = paraList[5];
	  String highlightedIconFile = paraList[6];
	  
	  showMoreGameButton(x, y, width, height, normailIconFile, highlightedIconFile, anchorType);	  
	  
  }
  public static void showMoreGameButton(int x, int y, int width, int height, String normailIconFile, String highlightedIconFile, char anchorType) {}
  public static void hideMoreGameButton() {}
  public void updateMoreGameData(String param) {}
  
  /**
   * A share result notifies the platform whatever its resultCode, so a cancelled share still
   * reports completion. Every other request is ignored unless it returned RESULT_OK.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {	  
	  
	  if (requestCode == REQUEST_CODE_SHARE_PHOTO) {
		  callbackWithNotification("sharePhotoCompleted", "");
		  return;
	  }
	  
	  if (resultCode != Activity.RESULT_OK)
		  return;	  
  	
	  String filePathTmp, filePathNew;
	  
	  if (requestCode == REQUEST_CODE_CAMERA_GET_PICTURES) {
		  Uri originalUri = data.getData(); //获得图片的uri
		  
		  // The host may show its own AR dialog for the picked image; the built-in
		  // WJARCameraDialog is used only when it declines.
		  if (!activityInterface.onShowARCameraDialog(originalUri, this.lastARDialogPromptParams)) {
			  WJARCameraDialog.show(getActivity(), originalUri, this.lastARDialogPromptParams);
		  }		  		  
	  }
	  else if (requestCode == REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM) {
		  Uri originalUri = data.getData(); //获得图片的uri
		  
		  // Every album pick is written to the same file in the app's files directory, replacing
		  // the previous one, and is scaled to at most the screen size.
		  filePathNew = getWriteablePath() + "screenshot2cpp.jpg";		  

		  if(fixImageToSize(getActivity(), originalUri, getScreenSize(), filePathNew)) {
			  ardialogCallback(filePathNew);
		  }
		  
	  }else if (requestCode == REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA) {
		  
		  // The camera writes to the fixed external path that handleARCommand passed as
		  // EXTRA_OUTPUT. It is resized in place, and when it already fits fixImageToSize returns
		  // true without copying.
		  filePathTmp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camera.jpg";

		  File imgFile = new File(filePathTmp);
		  if (imgFile != null && imgFile.exists()) {			  
			  
			  filePathNew = filePathTmp;
			  if(fixImageToSize(filePathTmp, getScreenSize(), filePathNew)) {
				  ardialogCallback(filePathNew);
			  }
		  }
	  }
	  
  }
  
  /**
   * A null path is ignored. The host can consume the result, and otherwise it goes to the tag
   * saved by the AR camera action; if no such action was recorded the tag is -1 and nothing is
   * sent.
   */
  public static void ardialogCallback(final String filePathNew) {
	  WJLog.LOGD("ardialogcallback:" + String.valueOf(lastCallbackArCameraTag));
	  
	  
	  if (filePathNew == null)
		  return;
	  
	  if (activityInterface.onARCameraComplete(filePathNew))
		  return;
	  
	  if (lastCallbackArCameraTag != -1){
		  call_cpp_back(lastCallbackArCameraTag, filePathNew);		  
	  }
  }
  
  public static Point getScreenSize() {
	  int width, height;
	  Display display = activityObj.getWindowManager().getDefaultDisplay();
	  
	  width = display.getWidth();
	  height = display.getHeight();
	  
	  String deviceModel = getDeviceModel();		  
	  // For this one model string, heights of exactly 600 and 1024 lose 20 px (600 becomes 580);
	  // any other height passes through unchanged.
	  if ("Kindle Fire".equals(deviceModel)) {
		  if (height == 600) {
			  height = 580;
		  }else if (height == 1024) {
			  height = 1004;
		  }
	  }
	  
	  return new Point(width, height);
  }
  
  public void uploadPhotoToFacebook(String paraString) {
	  // Field 0 is not read, field 1 is the image path and the optional field 2 is the share text;
	  // fewer than two fields throws.
	  String[] paraList = paraString.split("\\|");
	  
	  String filePath = paraList[1];
	  String shareCommonText = "";
	  if (paraList.length >= 3) //评论内容
		  shareCommonText = paraList[2];
	  	  	  
	  this.shareMsg(activityObj.getApplicationContext().getString(R.string.share_title), "", shareCommonText, filePath);	  
	  
  }
  
  
  public boolean hasCamera() {
	  PackageManager pm = activityObj.getPackageManager();
	  return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }  
  	
  /**
   * Converts "x,y,w,h" into left/top/right/bottom form. Example: "10,20,30,40" gives Rect(10, 20,
   * 40, 60). Fewer than four numbers throws.
   */
  public static Rect parseRectString(final String rectString) {
	  String[] res = rectString.split(",");
	  
	  int x = Integer.parseInt(res[0]);
	  int y = Integer.parseInt(res[1]);
	  int w = Integer.parseInt(res[2]);
	  int h = Integer.parseInt(res[3]);
	  
	  return new Rect(x, y, x + w, y + h);
  }
  
  /**
   * Answers "1", "2" or "3" to lastCallbackTag depending on the button pressed. Empty title and
   * text become null so the builder leaves them out, but when both are empty the message is forced
   * to "". The dialog is not stored in dialogCacheMap, so clearDialog does not dismiss it.
   */
  private void showDialog3Buttons(final Bundle params) {
	  String title = params.getString("title");
	  if ("".equals(title))
		  title = null;
	  
	  String msg = params.getString("text");
	  if ("".equals(msg))
		  msg = null;
	  
	  if (title == null && msg == null)
		  msg = "";	  

	  String btn1 = params.getString("btn1");
	  String btn2 = params.getString("btn2");
	  String btn3 = params.getString("btn3");
	  
	  AlertDialog.Builder dialogBuilder = 
			  new AlertDialog.Builder(activityObj)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(btn1, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						call_cpp_back("1");
					}
			
				});
	  // The second and third buttons are optional and are added only when their label is
	  // non-empty.
	  if (btn2 != null && !"".equals(btn2))
		dialogBuilder.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					call_cpp_back("2");
				}
			});
	  if (btn3 != null && !"".equals(btn3)) {
			dialogBuilder.setNegativeButton(btn3, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					call_cpp_back("3");
				}
			});
			// Cancelling, for example with the back key, counts as button 3 only when a third
			// button exists; otherwise a cancel sends no answer.
			dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					call_cpp_back("3");
				}
			});
	  }
	  dialogBuilder.show();
	  
  }
    
	/**
	 * Only one dialog is kept for each id; an earlier instance, shown or hidden, is dismissed
	 * first, and a new one is always built from the fresh params.
	 */
	private void showDialog(final int id, final Bundle params) {		
		Dialog dialog = dialogCacheMap.get(id);
		if (dialog != null) {
			dialog.dismiss();
			dialogCacheMap.remove(dialog);
		}
		
		// A new dialog is built every time so it reflects the current title and text, and put
		// replaces the map entry for this id.
		dialog = createDialog(id, params);
		dialogCacheMap.put(id, dialog);
		
		dialog.show();
	}	
	
	public void hideSplashView() {
		WJLog.LOGD("hideSplash start");
		// Makes the splash stay up at least splashViewDelay after showSplashView. Example: shown
		// at t=0 and hidden at t=1200 gives a wait of 1800 ms; hidden at t=4000 gives -1000, which
		// posts the task to run right away.
		long delayTime = splashViewDelay - (System.currentTimeMillis() - splashStartTime);
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {

				// Without a splash view the waiting dialog is still hidden and the showing flag
				// cleared, so callers never wait on a splash that does not exist.
				if (splashView == null) {
					cpp_actionvoid(ACTION_VOID_DIALOG_HIDE_WAITING, null);
					onSplashClosed();
					return;
				}

				
				// When isUnity() is true the splash is dropped at once instead of fading.
				if (activityInterface.isUnity()) {
					releaseSplashView();
					onSplashClosed();
					return;
				}
				
				splashView.clearAnimation();
				
				// Fades from fully opaque to transparent over 500 ms; only when the fade ends is
				// the view released and the flag cleared.
				AlphaAnimation animation = new AlphaAnimation(1, 0);
				animation.setDuration(500);
				animation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						releaseSplashView();
						onSplashClosed();
					}
				});

				splashView.startAnimation(animation);
				
			}
		}, delayTime);
		
	}
	
	/**
	 * While true, callRating delays its prompt by two seconds so it does not appear over the
	 * splash.
	 */
	private static boolean splashIsShowing = false;
	
	private void onSplashClosed() {
		WJLog.LOGD("hideSplash complete");
		
		splashIsShowing = false;		
	}
	
	/**
	 * showSplashView sets this to 3000 ms and records the start time; before that both are 0, so
	 * hideSplashView's delay is hugely negative and the task runs immediately.
	 */
	private static long splashViewDelay = 0;
	private static long splashStartTime = 0;
	
	private View splashView;
	/**
	 * Full-screen overlay created in start() on top of the game's content; splash and video views
	 * are added to it, and onWindowFocusChanged raises it above its siblings.
	 */
	private RelativeLayout relativeLayout;
	public RelativeLayout getAbsLayout() {
		return relativeLayout;		
	}
	
	/**
	 * Hides the current splash and drops the reference, so a later showSplashView or
	 * hideSplashView starts from an empty slot.
	 */
	private void releaseSplashView() {
		if (splashView != null) {
			splashView.setVisibility(View.INVISIBLE);
			splashView = null;
		}
	}
	
	public void showSplashView(final int splashViewResoureID, final boolean showNotice, final String gameCode) {		
		WJLog.LOGD("showSplash");
		// The flag is raised even for resource id 0, so hideSplashView must still run to clear it.
		splashIsShowing = true;
		if (splashViewResoureID == 0)
			return;
		
		
		releaseSplashView();
		
		splashView = LayoutInflater.from(activityObj).inflate(R.layout.fenvabex_splash_layout, null);		
		
		ImageView imageView = splashView.findViewById(R.id.imageView);
		RelativeLayout retAttach = splashView.findViewById(R.id.ret_attach);
		TextView tvNoticeTitle = splashView.findViewById(R.id.tv_notice_title);
		TextView tvNotice = splashView.findViewById(R.id.tv_notice);
		TextView textViewGameCode = splashView.findViewById(R.id.tv_game_code);
		
		// When isUnity() is true the layout is shown without the image resource.
		if (!activityInterface.isUnity())
			imageView.setImageResource(splashViewResoureID);
	
		if (showNotice == false) {
			tvNotice.setVisibility(View.GONE);
			tvNoticeTitle.setVisibility(View.GONE);
		}
		
		// A null or empty game code, or the "****" placeholder, leaves the layout's default text.
		if (!TextUtils.isEmpty(gameCode) && !"****".equals(gameCode)) {
			textViewGameCode.setText(gameCode);
		}
				
		relativeLayout.addView(splashView);					
		
		RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		splashView.setLayoutParams(layoutParams);
		splashViewDelay = 3000;
		splashStartTime = System.currentTimeMillis();
	}
	
	/**
	 * Builds a fresh dialog for the id from the bundle's "title" and "text". Yes/no answer "Y" or
	 * "N", with cancel counted as "N"; OK dialogs answer "O" on click or cancel. All answers go to
	 * lastCallbackTag through call_cpp_back(String). Unknown ids throw RuntimeException.
	 */
	private Dialog createDialog(final int id, final Bundle params) {
		String title = params.getString("title");
		String text = params.getString("text");
		
		AlertDialog dialog;
		DialogInterface.OnClickListener yesClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				call_cpp_back("Y");
			}
		};		
		
		DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				call_cpp_back("N");
			}
		};
		
		DialogInterface.OnCancelListener onCanceledNoClick = new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				call_cpp_back("N");
			}
		};
		
		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				call_cpp_back("O");
			}
		};
		
		DialogInterface.OnCancelListener onCanceledOKClick = new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				call_cpp_back("O");
			}
		};
				
		
		switch(id) {
		case DIALOG_ID_YESNO_TITLE:
		case DIALOG_ID_YESNO_NO_TITLE:{
			String yesText = activityObj.getApplicationContext().getString(R.string.yes_button_text);
			String noText = activityObj.getApplicationContext().getString(R.string.no_button_text);
		dialog = new AlertDialog.Builder(activityObj)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(yesText, yesClick)
				.setNegativeButton(noText, noClick)
				.setOnCancelListener(onCanceledNoClick)
				.create();break;
		}		
		
		case DIALOG_ID_OK_TITLE:
		case DIALOG_ID_OK_NO_TITLE: {
			String ok = activityObj.getApplicationContext().getString(R.string.ok_button_text);
				dialog = new AlertDialog.Builder(activityObj)
				.setTitle(title)
				.setMessage(text)
				.setPositiveButton(ok, okClick)
				.setOnCancelListener(onCanceledOKClick)
				.create();break;
			}
		case DIALOG_ID_WAITING:
		{	
			
			// The waiting dialog is indeterminate and cannot be cancelled by back or outside
			// touches; only hideDialog or clearDialog removes it.
			ProgressDialog progressDialog = new ProgressDialog(activityObj);
			dialog = progressDialog;
			
			progressDialog.setTitle(title);
			progressDialog.setMessage(text);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			
			break;
		}
		case DIALOG_ID_CONFIRM_QUIT:				
			String okTitle = activityObj.getResources().getString(R.string.dialog_button_yes);
			String cancelTitle = activityObj.getResources().getString(R.string.dialog_button_no);
			
			dialog = new AlertDialog.Builder(activityObj)
			.setTitle(title)
			.setMessage(text)
			.setPositiveButton(okTitle, 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only the yes button has an effect: it sends the quit callback
							// through exitGame; no leaves the game running and sends nothing.
							exitGame();
							
						}
					})
					.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.create();
			
			break;
			default:
				throw new RuntimeException("unimplement createDialog Id: " + id);
		}
		
		return dialog;
	}
	
	/**
	 * Hides rather than dismisses and keeps the map entry, so a later showDialog for the same id
	 * dismisses it and builds a new one.
	 */
	private static void hideDialog(int id) {
		Dialog dialog = dialogCacheMap.get(id);				
		
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.hide();
		}
		
	}
	
	private void gameInitComplete() {						
		hideSplashView();
	}	
	
	/**
	 * Copies title and text from the bundle into an existing dialog; the message can only be
	 * updated on AlertDialog instances.
	 */
	private static void prepareDialog(final int id, final Dialog dialog, final Bundle params) {		
	    dialog.setTitle(params.getString("title"));		    
	    if (dialog instanceof AlertDialog) {
	    	((AlertDialog)dialog).setMessage(params.getString("text"));
	    }
	}
			
	/**
	 * Dismisses every cached dialog and empties the map; onPause calls it, so the waiting dialog
	 * does not survive a pause.
	 */
	private static void clearDialog() {		
		for (Integer key : dialogCacheMap.keySet()) {
			Dialog dialog = dialogCacheMap.get(key);
			dialog.dismiss();			
		}
		dialogCacheMap.clear();
	}
	
		 	  	 
  /**
   * Posted through handler so it can be called from any thread. "title|text" shows a titled alert
   * and a single field shows the text with no title.
   */
  public static void showMsgDialog(final String txt) {
	  handler.post(new Runnable() {			
			@Override
			public void run() {				
				String[] paraList = txt.split("\\|");
				if (paraList.length > 1) {
					alert(paraList[0], paraList[1]);
				}
				else
					alert(null, paraList[0]);
			}
		});		  
  }
  
  /**
   * Records the caller's tag and queues the action; the parameter string rides in the "param" key
   * that handleMessage reads. handler is null until start(), so calling this earlier throws.
   */
  public static void cpp_actionvoid_callback(int eventTag, int callbackTag, String parameters) {
	  lastCallbackTag = callbackTag;
	  Message m = new Message();
	  m.what = eventTag;
	  Bundle bundle = new Bundle();
	  bundle.putString("param", parameters);
	  m.setData(bundle);
	  
	  handler.sendMessage(m);
  }
  
  /**
   * Answers on the calling thread without going through handler. The host hook goes first, then
   * the subclass hook, then the built-in switch, and null means the action is unknown.
   */
  public static String cpp_action_retstring(int action, String paraString) {
	  

	  String strRet = activityInterface.onBeforeHandleRetStringMessage(action, paraString);
	  if (strRet != null)
		  return strRet;
	  
	  strRet = getInstance().onHandleRetStringMessage(action, paraString);
	  if (strRet != null)
		  return strRet;
	  
	switch (action) {
	case ACTION_RETSTR_GET_DEVICE_OS_FULLNAME:
		return "Android " + android.os.Build.VERSION.RELEASE;
	case ACTION_RETSTR_GET_COMPASSBI_STYLE_DEVICE:
		return getDeviceModelFullname();
		
	case _ACTION_RETSTR_CHECK_WIFI_AVAILABLE:
		// Y only when the active network is connected and is Wi-Fi.
		return isWifiConnected() ? "Y" : "N";
	case _ACTION_RETSTR_GET_ADS_REAL_SIZE:
		// Fixed answer in this class: no ad size is reported.
		return "{0,0}";
	case _ACTION_RETSTR_IS_OFFERWALL_READY:
		return "0";
	case _ACTION_RETSTR_GET_APK_SIGNATURES:
		return getApkSignatures();
	
	// Code 126 is also used by _ACTION_RETSTR_GET_FENVABEX_CHANNEL, so both names land on this case.
	case ACTION_RETSTR_GET_FENVABEX_CHANNEL_NAME: 
		return LBChannel.getAppChannel();
			
	case _ACTION_RETSTR_GET_SYSTEM_LANGUAGE:
		return Locale.getDefault().toString();
		
	case _ACTION_RETSTR_GET_PLATFORM_STORE_NAME:
		return getAppUmengChannel();
	
	case _ACTION_RETSTR_GET_TIME_ZONE:
		TimeZone tz = TimeZone.getDefault();		
		// Long display name of the default time zone, in the default locale.
		return tz.getDisplayName();
		
	case _ACTION_RETSTR_GET_MOREGAME_ENABLED:
		return "0";
		
	case _ACTION_RETSTR_GET_LOCALIZED_STR:
		return getStringResourceByName(paraString);
		
	case _ACTION_RETSTR_SYSTEM_UPTIME:					
		// Seconds since boot, sleep included, truncated. Example: 90500 ms gives "90".
		return String.valueOf(SystemClock.elapsedRealtime() / 1000);
	
	case ACTION_RETSTR_GET_DEVICE_TYPE:
		return "Android";
	case ACTION_RETSTR_GET_DEVICE_ORIENTATION:
		return "0";			
		
	case _ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
		return isInternetConnected() ? "Y" : "N";
			
	case ACTION_RETSTR_GET_IFA:		
		return "";
				
	case ACTION_RETSTR_GET_MAC:
		return getMacSHA1();
		
	case ACTION_RETSTR_GET_UDID:	
		// OpenUDID_manager.getOpenUDID() may return null before its sync has completed, so null is
		// turned into "".
		return OpenUDID_manager.getOpenUDID() == null ? "" : OpenUDID_manager.getOpenUDID();
		
	case _ACTION_RETSTR_GET_ANDROID_PACKAGENAME:	
		return getPackageNameNoSuffix();
				
	case ACTION_RETSTR_ADCOLONY_IS_READY:
		return "0";
	case ACTION_RETSTR_GET_DEVICE_MODEL:
		return getDeviceModel();
	case ACTION_RETSTR_GET_ALBUM_PATH:
		return getAlbumPath(paraString);
	case ACTION_RETSTR_GET_THISAPP_VERSION_NAME:
		return getThisAppVersionName();
	case ACTION_RETSTR_TEMPORARY_PATH:
		// External-storage "tmp/" folder, created if missing; the returned path ends with '/'.
		return getSDCardPath("tmp/");
	case _ACTION_RETSTR_BACK_PRESSED:
		return "0";	
	case _ACTION_RETSTR_ADS_VISIBLE:
		return "N";
	case _ACTION_RETSTR_ADS_REALLY_VISIBLE:
		return "N";			
	case _ACTION_RETSTR_GET_ASSETS_FOLDER_FILES:
		return getAssetsFolderFiles(paraString);		
	}
	return null;
  }
  
  /**
   * Reads a channel value from manifest meta-data, so a missing key yields "".
   */
  public static String getAppUmengChannel() {
	  return WJUtils.getMetaData("UMENG_CHANNEL");
  }
  
  public static String getAppFenvabexChannel() {	  
	  return LBChannel.getAppChannel();
  }
  
  /**
   * getIdentifier returns 0 for an unknown name, and getString(0) then throws
   * Resources.NotFoundException.
   */
  private static String getStringResourceByName(String aString)
  {
     String packageName = getPackageName();
     int resId = activityObj.getResources().getIdentifier(aString, "string", packageName);
     return activityObj.getResources().getString(resId);
  }  
  
  /**
   * Input is "folder|ext". Matching names are joined with a trailing '|'. Example: "sounds|.mp3"
   * over a.mp3, b.wav, c.mp3 gives "a.mp3|c.mp3|". The result holds names only, and is "" when
   * nothing matches or listing fails.
   */
  private static String getAssetsFolderFiles(final String paraString) {
	  
	  String[] paraList = paraString.split("\\|");
	  String folder = paraList[0];
	  String ext = paraList[1];
	  
	  AssetManager assetManager = activityObj.getAssets(); 
	  try {
		  String[] fileList = assetManager.list(folder);
		  
		  StringBuilder ret = new StringBuilder();
		  for (String file : fileList) {
			  if (file.endsWith(ext)) {
				  ret.append(file).append("|");
			  }
		  }
		  return ret.toString();
	  } catch (IOException e) {						  
	  }
	  
	  return "";
  }
  
  private static String getApkSignatures() {
	  Signature[] signatures;
	  try {
	  PackageInfo packageInfo = activityObj.getPackageManager().
			                                 getPackageInfo(activityObj.getPackageName(), 
			                                		         PackageManager.GET_SIGNATURES);
	  signatures = packageInfo.signatures;	  
	  }catch (PackageManager.NameNotFoundException e) {
		  return "";
	  }
	  
	  StringBuilder strBuilder = new StringBuilder();
	  // Signatures are concatenated with no separator, so a multi-signer package yields one long
	  // hex string.
	  for (Signature signature : signatures) {
		  strBuilder.append(signature.toCharsString());
	  }
	  
	  return strBuilder.toString();
  }
  
  public static String getAlbumPath(final String folder) {
	  String path = Environment.getExternalStoragePublicDirectory(
              Environment.DIRECTORY_PICTURES).getAbsolutePath();
	  
	  // An empty folder returns the public Pictures directory itself; any other name is appended
	  // and created if missing.
	  if (!"".equals(folder)) {
		  path += "/" + folder;
		  File file = new File(path);
		  if (!file.exists())
			  file.mkdirs();
	  }
	  
	  return path;
  }
  
  public static String getSDCardPath(String subPath) {
	  String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	  // subPath is appended after a '/' and the directory is created, so "tmp/" gives a path
	  // ending in "/tmp/".
	  rootPath += "/" + subPath;
	  File file = new File(rootPath);
	  if (!file.exists())
		  file.mkdirs();
	  
	  return rootPath;
  }
  
  /**
   * Deletes depth-first, children before their parent, and stops at the first failure, leaving
   * whatever was not yet reached.
   */
  public static boolean deleteDir(File dir) {  
      if (dir.isDirectory()) {  
          String[] children = dir.list();  
          //递归删除目录中的子目录下  
          for (int i=0; i<children.length; i++) {  
              boolean success = deleteDir(new File(dir, children[i]));  
              if (!success) {  
                  return false;  
              }  
          }  
      }  
      // 目录此时为空，可以删除  
      return dir.delete();  
  }   
  
  public static int dip2px(Context context, float dpValue) {
	  // Adding 0.5 before truncating rounds positive values. Example: density 1.5 and 15 dp give
	  // 22.5 + 0.5, so 23 px.
	  return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
  }
  
  public static int px2dip(Context context, float pxValue) {
	  // Same rounding in the other direction. Example: 23 px at density 1.5 gives 15.33 + 0.5,
	  // truncated to 15 dp.
	  return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
  }
  
  /**
   * Blocking download that streams the response into filePath and returns false on any exception.
   * An HTTP error status makes getInputStream throw and a main-thread call trips the platform's
   * network-on-main-thread check, both counting as failures.
   */
  public static boolean downloadFileFromInternet(String url, String filePath) {
	  HttpURLConnection connection = null;
	  InputStream is = null;
	  FileOutputStream out = null;
	  boolean failed = false;
	  try {
		  File file = new File(filePath);
		  if (!file.exists())
			  file.createNewFile();
		  // The output file is opened before connecting, so a failure at any stage leaves a file
		  // that the cleanup below deletes.
		  out = new FileOutputStream(filePath);
		  
		  connection = (HttpURLConnection) new URL(url).openConnection();
		  is = connection.getInputStream();
		  byte[] buffer = new byte[1024];
		  int len;
		  while ((len = is.read(buffer)) > 0) {
			  out.write(buffer, 0, len);
		  }
	  } catch (Exception e) {
		  failed = true;
		  WJLog.LOGD("download file error:" + e.getMessage());
	  } finally {
		  try {
			  if (is != null)
				  is.close();
			  if (out != null) {
				  out.flush();
				  out.close();
				  // drop the partial file
				  if (failed) {
					  File file = new File(filePath);
					  if (file.exists())
						  file.delete();
				  }
			  }
			  if (connection != null)
				  connection.disconnect();
		  } catch (Exception e) {
		  }
	  }
	  
	  return !failed;
  }
  
  public static String getPackageName() {
	  return activityObj.getPackageName();
  }
  
  public static String getPackageNameNoSuffix() {
	  return activityObj.getPackageName();
  }
  
  public static String getWriteablePath() {
	 // Private files directory with a trailing '/', so callers append a bare file name.
	 return activityObj.getFilesDir().getAbsolutePath() + "/";
  }
  
  public static String getUrlFileName(String url) {
	  // Everything after the last '/', query string included; a string without '/' is returned
	  // whole because lastIndexOf gives -1.
	  return url.substring(url.lastIndexOf('/') + 1);
  }
  
  public static String getDeviceModelFullname() {
	  String manufacturer = android.os.Build.MANUFACTURER;
	  String model = android.os.Build.MODEL;
	  
	  // The prefix test is case-sensitive. Example: maker "Maker" with model "M1" gives "Maker
	  // M1", while model "Maker M1" is returned unchanged.
	  if (!model.startsWith(manufacturer)) {
		  return manufacturer + " " + model;
	  }  
	  
	  return model;
	  
  }
  
  public static String getDeviceModel() {
	  return android.os.Build.MODEL;
  }  
  
  public static boolean isFire89() {
	  String model = getDeviceModel();
	  // True only for an exact match with one of these seven model strings.
	  return model.equals("KFJWI") || model.equals("KFJWA") || model.equals("KFAPWA")
			  || model.equals("KFAPWI") || model.equals("KFTHWA") || model.equals("KFTHWI")
			  || model.equals("KFSOWI");
  }
  
  public static boolean isFireKFJWI() {
	  return getDeviceModel().equals("KFJWI");
  }
  
  public static boolean isLandscape() {
	  // Only the exact SCREEN_ORIENTATION_LANDSCAPE request counts; sensor or reverse landscape
	  // modes return false.
	  return activityObj.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
  }
  
  public static String getThisAppVersionName() {
	  // Returned when the package lookup fails.
	  String version = "unknow";
	  try {
		 PackageInfo info = activityObj.getPackageManager().getPackageInfo(activityObj.getPackageName(), 0);
		 version = info.versionName;
	  }
	  catch (PackageManager.NameNotFoundException e) {
	  }
	 return version;
  }  
  
  @SuppressLint("MissingPermission")
  public static String getMacSHA1() {
	  WifiManager wifiManager = (WifiManager) activityObj.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	  if (wifiManager == null)
		  return "";
	  
	  WifiInfo wifiInfo = wifiManager.getConnectionInfo();
	  if (wifiInfo == null)
		  return "";
	  
	  String mac = wifiInfo.getMacAddress();
	  if (mac == null || mac.length() == 0)
		  return "";
	  
	  // Turns a colon-separated MAC such as "AA:BB:..." into lowercase hex, then parses two digits
	  // at a time into the bytes that get hashed.
	  String hexMac = mac.replaceAll(":", "").toLowerCase();
	  byte[] macBytes = new byte[hexMac.length() / 2];
	  int length = hexMac.length();
	  for (int i = 0; i <= length - 2; i += 2) {
		  macBytes[i / 2] = (byte) Integer.parseInt(hexMac.substring(i, i + 2), 16);
	  }
	  
	  String result = "";
	  try {
		  MessageDigest digest = MessageDigest.getInstance("SHA-1");
		  digest.update(macBytes);
		  byte[] hash = digest.digest();
		  StringBuilder strBuilder = new StringBuilder(hash.length * 2);
		  for (int i = 0; i < hash.length; i++) {
			  // Masking with 0xff reads each byte as unsigned 0..255, and single digits are
			  // zero-padded: byte 0x0a becomes "0a", so the digest is always 40 characters.
			  String hex = Integer.toString(hash[i] & 0xff, 16);
			  if (hex.length() == 1)
				  strBuilder.append('0');
			  strBuilder.append(hex);
		  }
		  result = strBuilder.toString();
	  } catch (NoSuchAlgorithmException e) {
	  }
	  
	  return result;
  }
    
  @SuppressLint("MissingPermission")
  public static boolean isInternetConnected() {  
      // Any exception, including a missing system service, counts as not connected.
      boolean hasConnect = false;  
      try {  
    	  ConnectivityManager cm = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	  NetworkInfo net = cm==null ? null : cm.getActiveNetworkInfo();  
    	  if (net!=null && net.isConnected()) {  
    		  hasConnect = true;  
    	  }  
      }
      catch(Exception e) {  
    	  hasConnect = false;  
      }
      
      return hasConnect;  
  }

  @SuppressLint("MissingPermission")
  public static boolean isWifiConnected() {  
      boolean hasConnect = false;  
      try {  
    	  ConnectivityManager cm = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);  
    	  NetworkInfo net = cm==null ? null : cm.getActiveNetworkInfo();  
    	  if (net!=null && net.isConnected() && net.getType() == ConnectivityManager.TYPE_WIFI) {  
    		  hasConnect = true;  
    	  }  
      }
      catch(Exception e) {  
    	  hasConnect = false;  
      }
      
      return hasConnect;  
  }
  
  public static void openURL(String url) {	  
	  try{
		  Intent intent = new Intent(Intent.ACTION_VIEW);
		  Uri uri = Uri.parse(url);
	      // Any URL starting with "market" or "appmarket" is replaced with this app's own store
	      // details page, and the rest of the URL is ignored. The package-name suffix then picks
	      // which store app receives the intent.
	      if (url.startsWith("appmarket") || url.startsWith("market")) {
	    	  uri = Uri.parse("market://details?id=" + getPackageName());
	    	  if (getPackageName().endsWith("huawei")) {
	    		  intent.setPackage("com.huawei.appmarket");
	    	  }
	    	  else if (getPackageName().endsWith("nearme.gamecenter")) {
	    		  intent.setPackage("com.oppo.market");
	    	  }
	    	  else if (getPackageName().endsWith(".mi")) { // 适应XIAOMI
	    		  intent.setPackage("com.xiaomi.market");
	    	  }
	    	  else if (getPackageName().endsWith(".vivo")) { // 适应VIVO
	    		  intent.setPackage("com.bbk.appstore");	    		  
	    	  }
	      }
	      
	      
		  intent.setData(uri); 
		  activityObj.startActivity(intent);		  
	      }catch(Exception e) {
	    	  e.printStackTrace();
	      } 
		  
  }
  
  /**
   * Needs at least seven '|' fields whose seventh is "COMMAND,arg" with two or more comma parts;
   * for example, "a|b|c|d|e|f|OPEN_ALBUM,1" opens the picker. OPEN_CAMERA and OPEN_ALBUM return
   * true even when the launch throws, which suppresses the fallback prompt; any other command
   * returns false.
   */
  private boolean handleARCommand(String paraString) {
	  String[] params = paraString.split("\\|");
	  
	  if (params.length < 7)
		  return false;
	  
	  String[] command = params[6].split(",");
	  if (command.length < 2)
		  return false;

	  String cmdString = command[0];
	  if (cmdString.equals("OPEN_CAMERA")) {
		  
		  Intent intent = new Intent();  
          intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
          intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1); 
          
          
          String filePathTmp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/camera.jpg";
          
          
          // The camera saves to this fixed external file, which onActivityResult reads back under
          // REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA.
          intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(filePathTmp)));
          
          try {
        	  getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO_FROM_CAMERA);		 
          }catch (Exception e) {
        	  return true;
		  }    
          
		  return true;
	  }	  
	  
	  if (cmdString.equals("OPEN_ALBUM")) {		  
		  Intent intent = new Intent();  
          intent.setType("image/*");  //选择图片   
          intent.setAction(Intent.ACTION_GET_CONTENT); 
          try {
        	  getActivity().startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO_FROM_ALBUM);          
		  }catch (Exception e) {
        	  return true;
		  }
		  
		  
		  return true;
	  }
	  
	  return false;	  
  }
  
  /**
   * The params are stored first because the picked image arrives later in onActivityResult, which
   * hands both to the AR camera dialog.
   */
  public void showARDialogAlbum(String params) {
	  this.lastARDialogPromptParams = params;
	  Intent intent = new Intent();
	  intent.setType("image/*");  //选择图片
	  intent.setAction(Intent.ACTION_GET_CONTENT);
	  activityObj.startActivityForResult(intent, REQUEST_CODE_CAMERA_GET_PICTURES);
  }
  
  public void showARDialogCamera(String params) {
	  // A null Uri opens the AR dialog in camera mode with no preselected image.
	  if (!activityInterface.onShowARCameraDialog(null, params)) {
		  WJARCameraDialog.show(activityObj, null, params);
	  }
  }
  
  /**
   * Order: an explicit command in params, then the album-only model strings, then the host hook,
   * and finally a two-button dialog offering camera or album.
   */
  public void showARDialogPrompt(final String params) {
	  if (handleARCommand(params))
		  return;
	  
	  String deviceModel = getDeviceModel();
	  // Kindle Fire devices only get the album
	  if ("Kindle Fire".equals(deviceModel) || "KFOT".equals(deviceModel)) {
		  showARDialogAlbum(params);
		  return;
	  }
	  
	  if (activityInterface.onBeforeShowARDialogPrompt(params))
		  return;
	  
	  String title = activityObj.getApplicationContext().getString(R.string.arcamera_option_title);
	  String albumText = activityObj.getApplicationContext().getString(R.string.arcamera_option_album);
	  String photoText = activityObj.getApplicationContext().getString(R.string.arcamera_option_photo);
	  new AlertDialog.Builder(activityObj)
	  	.setTitle(title)
	  	.setPositiveButton(photoText, new DialogInterface.OnClickListener() {
	  		@Override
	  		public void onClick(DialogInterface dialog, int which) {
	  			showARDialogCamera(params);
	  		}
	  	})
	  	.setNeutralButton(albumText, new DialogInterface.OnClickListener() {
	  		@Override
	  		public void onClick(DialogInterface dialog, int which) {
	  			showARDialogAlbum(params);
	  		}
	  	})
	  	.show();
  }
  
	/**
	 * Sets the static singleton, interface and activity first because everything after reads them.
	 * It then attaches the overlay layout, creates the Handler once and finally calls
	 * onActivityCreate so the subclass sees a ready instance.
	 */
	public void start(WJUtilsInterface activityInterface) {
		singleInstance = this;
		WJUtils.activityInterface = activityInterface;
		activityObj = activityInterface.getActivity();
		
		if (activityInterface.isUnity()) {
			WJLog.LOGD("start...for Unity.");
		}
		else {
			WJLog.LOGD("start...for Cocos.");
		}
				
	    OpenUDID_manager.sync(activityObj);
		
		// Assumes the first child of the content view is a FrameLayout; any other layout type
		// throws ClassCastException here.
		FrameLayout frameLayout = (FrameLayout)(((ViewGroup)activityObj.findViewById(android.R.id.content)).getChildAt(0));		
		relativeLayout = new RelativeLayout(activityObj);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		relativeLayout.setLayoutParams(lp);
		frameLayout.addView(relativeLayout);
		
		if (handler == null)	
			handler = new Handler(this);
		
		onActivityCreate();
	}
	
	public void onStart() {
		onActivityStart();
	}
	
	public void onStop() {
		onActivityStop();
	}	
	
	public void onDestroy() {
	}
	
	public boolean isAppPaused() {
		return isPaused;
	}
	
	/**
	 * Closes the AR and rating dialogs, notifies the platform of the pause, dismisses cached
	 * dialogs and then calls the subclass hook. The isUnity() route gets the enter-background
	 * action; the other route gets tag 15 with "O" and no action.
	 */
	public void onPause() {				
		isPaused = true;		
		WJARCameraDialog.close();
		WJRate.hidePromptDialog();
		if (!activityInterface.isUnity())
			callbackPlatform(15, "O", -1);
		else
			callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND);
		
		clearDialog();
		onActivityPause();		
	}	
	
	public void onResume() {
		// The foreground notice is sent only on a resume that follows a pause and only when
		// isUnity() is true; the flag is cleared after the subclass hook runs.
		if (isPaused && activityInterface.isUnity()) {
			callbackPlatform(0, "", _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND);
		}
		
		onActivityResume();
		isPaused = false;		
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		// Keeps the overlay, with its splash and video views, drawn above content added later.
		relativeLayout.bringToFront();
	}
	
	/**
	 * The purchased flag is persisted before the callback, so it is already set when the game
	 * reacts; the answer goes to the tag saved when the purchase began.
	 */
	public static void iapSuccess(String productIdentifier) {
		setPurchasedAnything(true);
		call_cpp_back(lastIapCallbackTag, productIdentifier, _ACTION_VOID_CALLBACK_INAPP_PURCHASE);
	}
	
	protected void requestIapOnline(String productIdentifier) {
		
	}
	
	protected void syncIapInfoFormServer(String syncServerUrl) {
		
	}
	
	public void requestIapServerValidation(final String jsonIapInfo) {
		
	}	

	public static void setPurchasedAnything(boolean purchased) {
		// Stored as the string "1" or "0" through the int helper, which is why isPurchasedAnything
		// compares with 1.
		writeSharedPreferencesInt("purchasedFlag", purchased ? 1 : 0);
	}
	
	public static boolean isPurchasedAnything() {
		return readSharedPreferencesInt("purchasedFlag", 0) == 1;
	}
	
	public static void call_cpp_back(int tag, String param) {
		// An action of -1 means the callback carries no action code.
		callbackPlatform(tag, param, -1);
	}
	
	public static void call_cpp_back(int tag, String param, int action) {		
		callbackPlatform(tag, param, action);		
	}
	
	public static void call_cpp_back(String param) {
		// Does nothing until some action has recorded a caller tag.
		if (lastCallbackTag >= 0)
			callbackPlatform(lastCallbackTag, param, -1);
	}		
	
	/**
	 * Subclass first, then the isUnity() route or the native cppcallback. getInstance() is null
	 * before start(), so this throws if called earlier.
	 */
	public static void callbackPlatform(int tag, String param, int action) {
		WJUtils inst = WJUtils.getInstance();
		if (!inst.onHandleCallbackToPlatform(tag, param, action)) {
			if (activityInterface.isUnity()) {
				activityInterface.unityCallback(tag, param, action);
			}
			else {
				cppcallback(tag, param, action);
			}
		}
	}
	
	public static String readSharedPreferences(String key) {
		return readSharedPreferences(key, "");		
	}
	
	public static String readSharedPreferences(String key, String defaultValue) {	
		// All preference helpers share the private "userdatas" file and store values as strings.
		SharedPreferences sp = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
		String strValue = sp.getString(key, defaultValue);
		
		return strValue;
	}
	
	/**
	 * Ints are stored as strings. Example: "7" reads as 7, while a missing key or text such as
	 * "abc" returns defaultValue.
	 */
	public static int readSharedPreferencesInt(String key, int defaultValue) {
		SharedPreferences sp = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE);
		String strValue = sp.getString(key, "");
		
		int ret = defaultValue;
		if (!"".equals(strValue))
			try {
				ret = Integer.parseInt(strValue);
			}
			catch (NumberFormatException e) {}
		
		return ret;
	}
	
	public static void writeSharedPreferencesInt(String key, int value) {
		WJUtils.writeSharedPreferences(key, String.valueOf(value));
	}	
	
	public static void writeSharedPreferences(String key, String value) {
		SharedPreferences.Editor editor = activityObj.getSharedPreferences("userdatas", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		// commit writes synchronously on the calling thread; its success result is not checked.
		editor.commit();
	}	
	
  public static void updateMoreGameData() {
  }
  
	
  /**
   * Format "to|subject|body|attachmentPath", with any trailing fields optional; an empty first
   * field, as in "|Hi|Body", sends no recipient.
   */
  public static void sendMail(String paraString) {
	  String mailto = null;
	  String subject = null;
	  String content = null;
	  String attach = null;
	  String[] paraList = paraString.split("\\|");
	  if (!"".equals(paraList[0]))
	  mailto = paraList[0];
	  
	  if (paraList.length >= 2)
		  subject = paraList[1];
	  
	  if (paraList.length >= 3)
		  content = paraList[2];
	  
	  if (paraList.length >= 4)
		  attach = paraList[3];
	  	  
	  sendMail(mailto == null ? null : new String[]{mailto}, subject, content, attach);
	  
  }
  
  /**
   * With an existing attachment the chooser is opened from the media scanner's completion
   * callback, using the content Uri it returns; without one it opens immediately. The MIME type is
   * PNG for ".png" and JPEG for any other attached file.
   */
  public static void sendMail(String[] tos, String subject, String content, String attach) {
	  try{
	  final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	  
	  if (tos != null) {
		  intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
	  }
	  	  	  
	  if (subject != null) {
		  intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
	  }
	  
	  if (content != null) {
		  intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
	  }
	  	  	
	  intent.setType("text/plain");
	  
	  boolean hasAttach = false;
	  if (attach != null) {
		  File file = new File(attach);
		  if (file != null && file.exists() && file.isFile())  {
			  if (attach.endsWith(".png"))
				  intent.setType("image/png");
			  else
				  intent.setType("image/jpeg");
			  hasAttach = true;
			  
			  MediaScannerConnection.scanFile(activityObj, 
					  new String[] { attach}, 
					  null, 
					  new MediaScannerConnection.OnScanCompletedListener() {
		                   public void onScanCompleted(String path, Uri uri) {
		                	   intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		                	   
		                	   intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
				  				                   	
				  				                   	try {
				  				                   		String title = activityObj.getApplicationContext().getString(R.string.mail_title); 
				  				                   		activityObj.startActivity(Intent.createChooser(intent, title));
				  				                   	}catch (Exception e) {
				  				                   		String txt = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
				  				                   		Toast.makeText(activityObj, txt, Toast.LENGTH_SHORT).show();
				  				                   	}
				  				                   	
		                   }
		               });
		  
	  }
	  }
	  
	  // hasAttach stays false when the attachment path is null or the file does not exist, so the
	  // mail is sent as plain text.
	  if (!hasAttach) {
		  String title = activityObj.getApplicationContext().getString(R.string.mail_title);
		  activityObj.startActivity(Intent.createChooser(intent, title));
	  }
	  }catch(Exception e) {
		  String txt = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
		  Toast.makeText(activityObj, txt, Toast.LENGTH_SHORT).show();
	  }
	  
	  }

  /**
   * Same flow as the mail intent: an existing image is scanned first and the chooser opens from
   * the scan callback. Every path uses REQUEST_CODE_SHARE_PHOTO, so onActivityResult reports
   * sharePhotoCompleted afterwards.
   */
  public void shareMsg(final String activityTitle, String msgTitle, final String msgText, String imgPath) {		      
      try{
      final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
      intent.putExtra(android.content.Intent.EXTRA_SUBJECT, msgTitle);
      intent.putExtra(Intent.EXTRA_TEXT, msgText);         
      
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      
      boolean hasBitmap = false;
      if (imgPath != null && !imgPath.equals("")) {
    	  File f = new File(imgPath);
    	  if (f != null && f.exists() && f.isFile()) {
    		  if (imgPath.endsWith(".png"))
    			  intent.setType("image/png");
    		  else
    			  intent.setType("image/jpeg");        		  
    		  hasBitmap = true;
    		  MediaScannerConnection.scanFile(activityObj, 
    				   						new String[] { imgPath }, 
    				   						null, 
    				   						new MediaScannerConnection.OnScanCompletedListener() {
        									                   public void onScanCompleted(String path, Uri uri) {

        									                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        									                     
        									                     intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        									  				                   	
        									  				                   	try {         							  				                     		
        									  				                     	activityObj.startActivityForResult(Intent.createChooser(intent, activityTitle), REQUEST_CODE_SHARE_PHOTO); 
        									  				                   	}catch (Exception e) {
        									  				                   		String txt = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
        									  				                   		Toast.makeText(activityObj, txt, Toast.LENGTH_SHORT).show();
        									  				                   	}
        									  				                   	
        									                   }
    									               });
    	  }
      }
      else {
    	  intent.setType("text/plain"); // 纯文本
      }
      
      if (!hasBitmap) {
    	  activityObj.startActivityForResult(Intent.createChooser(intent, activityTitle), REQUEST_CODE_SHARE_PHOTO);	        	  
      }
      
    }catch(Exception e) {
  	  String txt = activityObj.getApplicationContext().getString(R.string.no_app_for_action);
  		Toast.makeText(activityObj, txt, Toast.LENGTH_SHORT).show();
    }
  }
  
  public static void umengEvent(String paraString) {			
  }
  
  public static void umengEvent(String eventId, String value) {
  }
  
  /**
   * Reads comma fields 2 (store page) and 3 ("1" enables "later"); fields 0 and 1 are not read,
   * and fewer than four fields throws. While the splash is showing, the prompt is deferred by 2000
   * ms.
   */
  private static void callRating(String paraString, final boolean explicit) {
	  //提示评分	  
	  String[] data = paraString.split(",");
	  
	  String ratingStorePage = data[2];
	  String showLater = data[3];
	  
	  final WJRate rate = WJRate.sharedRate(activityObj, 
				           "", 
				           activityObj.getResources().getString(R.string.rate_dialog_text),
				           ratingStorePage, 
				           "1".equals(showLater));
	  	  
	  if (splashIsShowing) {		  
		  
		  handler.postDelayed(new Runnable() {			
			@Override
			public void run() {				
				 // explicit selects promptForRating, the rating prompt requested by the game;
				 // otherwise checkRatingOnStartup is used.
				 if (explicit)
					 rate.promptForRating(); 
				 else
					 rate.checkRatingOnStartup();
			}
		}, 2000);
		  
	  }else {		  
		  if (explicit)
			  rate.promptForRating();
		  else
			  rate.checkRatingOnStartup();
	  }	  
  }
  
  public static void promptForRating(String paraString) {
	  callRating(paraString, true);
  }

  public static void checkRatingOnStartup(String paraString) {
	  callRating(paraString, false);
  }  
  
  public static void callbackWithNotification(String title, String msg) {
	  // Sent with tag -1 and "title,msg" as the parameter; the share flow, for example, sends
	  // "sharePhotoCompleted,".
	  callbackPlatform(-1, title + "," + msg, _ACTION_BACK_WITH_NOTIFICATION);
  }
  
  @SuppressLint("MissingPermission")
  public static void vibrateDevice() {
	  Vibrator v = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE) ;

	  // Fixed 500 ms vibration; it needs the VIBRATE permission.
	  v.vibrate(500);
  }
  
  /**
   * Returns a new ARGB_8888 bitmap of the same size, with corners of radius pixels made
   * transparent; the input bitmap is left untouched.
   */
  public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
	  if (bitmap == null)
		  return null;
	  
	  Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	  Canvas canvas = new Canvas(output);
	  Paint paint = new Paint();
	  Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	  RectF rectF = new RectF(rect);
	  float roundPx = pixels;
	  paint.setAntiAlias(true);
	  canvas.drawARGB(0, 0, 0, 0);
	  paint.setColor(0xff424242);
	  // The opaque rounded rectangle acts as a mask; only its alpha matters, not the grey colour.
	  canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	  // With SRC_IN the source bitmap is kept only where the mask is opaque, which cuts away the
	  // corners.
	  paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	  canvas.drawBitmap(bitmap, rect, rect, paint);
	  
	  return output;
  }
}
