/*
 * Static helpers for an Android app that scale to the screen, post and cancel status-bar
 * notifications, and build custom toasts. They rely on resource IDs that setResourceId stores in
 * static fields; those fields stay 0 until it runs. getScaledPixels divides the screen's shorter
 * side by a base image's width, and createCustomLayoutToast uses that ratio to size its message
 * text. The sendNotification overloads chain down to the seven-argument one: the first defaults
 * the ticker to true, and the second sets the ongoing flag from the BT and USB tags.
 * setNotification builds a similar notification but returns it without posting it.
 */
package co.jp.brisarix.library.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import co.jp.brisarix.library.constant.CommonConstant;

/**
 * 画面まわりの共通処理をまとめたクラスです。
 */
public class DisplayUtil {
	/** BTエラー用Notification Tag */
	public static final String NOTIFY_TAG_BT = "notify_bt";
	/** USBエラー用Notification Tag */
	public static final String NOTIFY_TAG_USB = "notify_usb";
	/** テキスト受信通知用Notification Tag */
	public static final String NOTIFY_TAG_TXT = "notify_text";
	/** 画像受信通知用Notification Tag */
	public static final String NOTIFY_TAG_PIC_RCV = "notify_picture_recived";
	/** 画像送信通知用Notification Tag */
	public static final String NOTIFY_TAG_PIC_SND = "notify_picture_send";
	/** 受信通知用Notification Tag */
	public static final String NOTIFY_TAG_RX = "notify_rx";
	/** 上記Notificationに付与するID */
	public static final int NOTIFY_ID = 3560;

	/**
	 * Log tag passed to CommonLogging for the PendingIntent and launch-intent messages below.
	 */
	private static final String TAG = "co.jp.brisarix.rs_ms1a.util.DisplayUtil";

	/** Toast化カスタムレイアウト */
	private static int s_customToastLayout = 0x0;
	/**
	 * This and the next three IDs hold 0 until setResourceId is called; the text-view,
	 * title-string, icon and base-image lookups all read them.
	 */
	private static int s_toastTextViewId = 0;
	private static int s_notificationTitleStrId = 0;
	private static int s_notificationIconImgId = 0;
	private static int s_getScaledPixelsBaseImgId = 0;

	
	/**
	 * 各処理で使用するリソースIDを設定する
	 * @param getScaledPixelsBaseImgId getScaledPixelsで基準とする画像(GUIで貼り付ける画像の1/2サイズの画像を用意して設定する)
	 */
	public static void setResourceId(int customToastLayout, int toastTextViewId,
								int notificationTitleStrId, int notificationIconImgId,
								int getScaledPixelsBaseImgId) {
		// Call this once before any other method here, because every resource lookup below reads
		// these static fields.
		s_customToastLayout = customToastLayout;
		s_toastTextViewId = toastTextViewId;
		s_notificationTitleStrId = notificationTitleStrId;
		s_notificationIconImgId = notificationIconImgId;
		s_getScaledPixelsBaseImgId = getScaledPixelsBaseImgId;
	}

	/**
	 * 画面の短辺と基準画像の幅の比率を返す
	 */
	public static float getScaledPixels(Context context, WindowManager windowMgr)
	{
		// Holds the shorter screen side in pixels, so the ratio is the same in portrait and
		// landscape.
		int pointScreen;
		// The whole base image is decoded only to read its width, and it is recycled right after.
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), 
											s_getScaledPixelsBaseImgId); 
        Display disp = windowMgr.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        if (metrics.widthPixels < metrics.heightPixels) {
        	pointScreen = metrics.widthPixels;
        } else {
        	pointScreen = metrics.heightPixels;
        }
		// Stored as a float so the division below is floating point: a 1080x1920 screen with a
		// 540-pixel-wide base image gives 1080 / 540.0 = 2.0.
		float width = bm.getWidth();
        bm.recycle();
        return pointScreen / width;
	}
	
	/**
     * 通知を送る
     * @param context コンテキスト
     * @param text 通知テキスト
     * @param id 通知ID(同じIDを持つ通知は上書きされる）
     * @param icon アイコン
     * @param tag 　通知区別用タグ（通知の上書き管理をタグで行う）
     */
	public static void sendNotification(Context context, String text, int id, int icon, String tag) {
		// Passes directRingTone as true, so notifications sent through this overload always show
		// the ticker text.
		sendNotification(context, text, id, icon, tag, true);
	}
	
	/**
     * 通知を送る
     * @param context コンテキスト
     * @param text 通知テキスト
     * @param id 通知ID(同じIDを持つ通知は上書きされる）
     * @param icon アイコン
     * @param tag 　通知区別用タグ（通知の上書き管理をタグで行う）
     * @param directRingTone ステータスバーにTicker表示するかどうか
     */
	public static void sendNotification(Context context, String text, int id, int icon, String tag, boolean directRingTone) {
		//isOnGoingEvent = NOTIFY_TAG_BT || NOTIFY_TAG_USBの場合は
		//setFlags(FLAG_ONGOING_EVENT)で通知を設定する。消去は、cancel()で実施する。
		boolean isOnGoingEvent = (tag != null && ((tag.equals(NOTIFY_TAG_BT)) || (tag.equals(NOTIFY_TAG_USB))));
		
		// Only the BT and USB tags become ongoing, so a null or other tag gets a notification the
		// user can dismiss.
		sendNotification(context, text, id, icon, tag, directRingTone, isOnGoingEvent);
	}
	/**
     * 通知を送る
     * @param context コンテキスト
     * @param text 通知テキスト
     * @param id 通知ID(同じIDを持つ通知は上書きされる）
     * @param icon アイコン
     * @param tag 　通知区別用タグ（通知の上書き管理をタグで行う）
     * @param directRingTone ステータスバーにTicker表示するかどうか
     * @param isOnGoingEvent true=通知を削除できない。cancel()を呼び出して通知を削除する。
     *                       false=通知を削除できる。
     */
	public static void sendNotification(Context context, String text, int id, int icon, String tag,
									boolean directRingTone, boolean isOnGoingEvent) {
		// Any exception while building or posting is caught and logged, so callers are never told
		// that a notification was not shown.
		try {
			PackageManager pm = context.getPackageManager();
			// Tapping the notification opens the app's own launch activity, when the package has
			// one.
			Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
			NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
			if (directRingTone) {
				notifyBuilder.setTicker(text);
			}
			// The title always comes from the stored title-string ID, so it reads 0 if
			// setResourceId was never called.
			notifyBuilder.setContentTitle(context.getText(s_notificationTitleStrId));
			notifyBuilder.setContentText(text);
			notifyBuilder.setSmallIcon(icon);
			//   ＜アイコンについて＞
			//アイコンは通知エリアとステータスバーで使用される。ステータスバーでは白抜きアイコンとなるため、透過処理のものを
			//渡すようにする。
			//１．通知エリアアイコン（カラー）と、ステータスバーアイコン（透過＋白抜き）を適宜テーマカラーに合わせて変更する場合
			//　1-1　透過＋白抜きのアイコンを用意し、毎回システムの通知一覧を更新するとBT通知常駐されている場合は、タッチごとに動く
			//　　　　ことになるので、通知外で行うのがいいかもしれない(技術的な検証は行えていない)。
			//　1-2　通常のアイコンと、透過＋白抜きのアイコンを用意して動的に変更する場合
			//     setSmallIcon()が変更にどこまで対応しているかの技術的検証は行えていない。
			//２．テーマに関係がない場合
			//　　   透過のアイコンを使用した場合、白抜きのアイコンとなる。
			
			//BTステータス通知とUSBだけはLEDを点灯させない
			//改良用通知追加時は対象外タグを追加すればOK
			if (tag == null || (!tag.equals(NOTIFY_TAG_BT) && !tag.equals(NOTIFY_TAG_USB))) {
				// Turns on the default LED lights for every tag except BT and USB, including a
				// null tag.
				notifyBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
			}

			notifyBuilder.setAutoCancel(true);

			if(intent != null) {
				// Request code 0 and flags 0 are the same for every call, so later notifications
				// can share the same PendingIntent.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
				if (pendingIntent != null) {
					notifyBuilder.setContentIntent(pendingIntent);
					CommonLogging.logger(1, TAG, "PendingIntent.getActivity() success!");
				} else {
					// Fallback: an empty Intent still gives the notification a content intent if
					// the launch intent could not be wrapped.
					PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(), 0);
					CommonLogging.logger(1, TAG, "PendingIntent.getActivity() failed!");
					if (pendingIntent2 != null) {
						notifyBuilder.setContentIntent(pendingIntent2);
					} else {
						CommonLogging.logger(1, TAG, "PendingIntent.getActivity() failed2!");
					}
				}
			} else {
				CommonLogging.logger(1, TAG, "intent null!");
			}

			Notification notification = notifyBuilder.build();
			NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (isOnGoingEvent) {
				// Ongoing notifications are posted without a tag, so cancelNotification, which
				// cancels by ID alone, can remove them.
				notification.flags = Notification.FLAG_ONGOING_EVENT;
				notifyMgr.notify(id, notification);
			} else {
				// Tagged notifications are keyed by both tag and ID, so one ID such as NOTIFY_ID
				// can stand for a separate notification under each tag.
				notifyMgr.notify(tag, id, notification);
			}
		} catch (Exception e) {
			CommonLogging.logger(e);
		}
	}
	
	/**
     * 通知を消す
     * @param context コンテキスト
     * @param notifyId 通知ID
     */
	public static void cancelNotification(Context context, int notifyId) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// NotificationManager.cancel(id) only matches notifications posted with a null tag; tagged
		// ones stay.
		notifyMgr.cancel(notifyId);
	}

	/**
	 * 通知を全て消す
	 * @param context
	 */
	public static void cancelNotificationAll(Context context) {
		NotificationManager notifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifyMgr.cancelAll();
	}
	
	/**
     * 通知を設定して返す
     * @param context コンテキスト
     */
	public static Notification setNotification(Context context) {
		// Builds a title-only notification with the stored icon and launch intent, and does not
		// post it.
		Notification notification = null;

		PackageManager pm = context.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
		NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(context);
		notifyBuilder.setContentTitle(context.getText(s_notificationTitleStrId));
		// Unlike sendNotification, the icon comes from the stored ID, not from an argument.
		notifyBuilder.setSmallIcon(s_notificationIconImgId);	//透過ファイルに
		notifyBuilder.setAutoCancel(true);

		if(intent != null) {
			// Uses the same PendingIntent and empty-Intent fallback as sendNotification.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

			if (pendingIntent != null) {
				notifyBuilder.setContentIntent(pendingIntent);
				CommonLogging.logger(1, TAG, "PendingIntent.getActivity() success!");
			} else {
				PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 0, new Intent(), 0);
				CommonLogging.logger(1, TAG, "PendingIntent.getActivity() failed!");
				if (pendingIntent2 != null) {
					notifyBuilder.setContentIntent(pendingIntent2);
				} else {
					CommonLogging.logger(1, TAG, "PendingIntent.getActivity() failed2!");
				}
			}
		} else {
			CommonLogging.logger(1, TAG, "intent null!");
		}

		notification = notifyBuilder.build();

		return notification;
	}


	/**
	 * Toastをカスタムレイアウトベースで表示する
	 * @param context
	 * @param text
	 * @param duration
	 * @return 戻り値 Toast 表示するToast
	 */
	public static Toast createCustomLayoutToast(Context context, CharSequence text, int duration) {
		// makeText supplies a standard Toast whose view is then replaced by the custom layout.
		Toast tst = Toast.makeText(context, text, duration);
		LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
		// 画面解像度に応じて文字サイズを変更する
		float scale = getScaledPixels(context, windowMgr);

		// Inflates the layout stored by setResourceId; the text-view ID must belong to this
		// layout.
		View v = inflate.inflate(s_customToastLayout, null);
		TextView tv = (TextView)v.findViewById(s_toastTextViewId);
		tv.setText(text);
		// Multiplies the base message size by the screen ratio: a scale of 2.0 doubles
		// CommonConstant.SIZE_MESSAGE.
		tv.setTextSize(scale * CommonConstant.SIZE_MESSAGE);
		tst.setView(v);

        Display disp = windowMgr.getDefaultDisplay();
        Point point = new Point();
        disp.getSize(point);
		// Lifts the toast an eighth of the screen height above the bottom, less 10 pixels: a
		// height of 1920 gives 1920 / 8 - 10 = 230.
		tst.setGravity(Gravity.BOTTOM, 0, point.y / 8 - 10);
		return tst;
	}

}
