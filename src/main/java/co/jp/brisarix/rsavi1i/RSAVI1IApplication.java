/*
 * When the process starts, prepares the app's folders and then hands the shared library every
 * resource ID, colour and CI-V address it needs. This covers Bluetooth notification strings and
 * icons, and the layouts and view IDs used by dialogs, list cells, toasts, the splash screen, the
 * map screen, pickers and spinners. Android runs Application.onCreate before it creates any
 * activity or service in the process, so these static settings are in place before any screen uses
 * those classes. Last, it stores the application context, installs a process-wide
 * uncaught-exception handler with the Bluetooth service class registered on it, and resizes the
 * cursor window. onTerminate only writes a log line.
 */
package co.jp.brisarix.rsavi1i;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.communication.CommSettingManager;
import co.jp.brisarix.library.exception.CommonUncaughtExceptionHandler;
import co.jp.brisarix.library.map.BaseMapFragment;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListAdapter;
import co.jp.brisarix.library.notification.dialog.PairedDeviceListDialog;
import co.jp.brisarix.library.notification.dialog.SimpleDialog;
import co.jp.brisarix.library.notification.dialog.SplashDialog;
import co.jp.brisarix.library.notification.picker.PickerDialog;
import co.jp.brisarix.library.notification.spinner.CommonSpinner;
import co.jp.brisarix.library.notification.toast.CustomToast;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.ContextUtil;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.util.RSAVI1IFileUtil;

/********************************************************************************/
/* 概要                                                                         */
/*      Applicationクラス    */
/********************************************************************************/
public class RSAVI1IApplication extends Application
{
	/**
	 * Used both as the log tag and as the prefix of each message logged here.
	 */
	private static final String TAG = "RSAVI1IApplication";
	/** Application Create */
	@Override
    public void onCreate()
    {
        // Android requires the superclass onCreate to be called. It runs before any of the app's
        // own setup.
        super.onCreate();
        // Stores this Application in the library before folder preparation and the static
        // registrations below, so any of them that looks the reference up finds it already set.
        ApplicationUtil.setApplicationRef(this);

        // アプリで使用するフォルダの準備
        RSAVI1IFileUtil.prepareAllAppDirs();

        // ログレベル毎の出力確認
        CommonLogging.logger(1, TAG, TAG + ".onCreate() for LOG_LEVEL_DEBUG");
        CommonLogging.logger(3, TAG, TAG + ".onCreate() for LOG_LEVEL_INFO");
        CommonLogging.logger(4, TAG, TAG + ".onCreate() for LOG_LEVEL_VERBOSE");
        
        // 無線機器CIVアドレスの設定
        CommSettingManager.getInstance().setCIVradioAddressByte(new byte[]{(byte) 0x9E});

        // APPアドレスの設定
        CommSettingManager.getInstance().setCIVappAddressByte(new byte[]{(byte) 0xE0});

        // 通知ウインドウにて使用する文字リソースを設定します
        BluetoothService.setResourceId(
                // 接続済み
                R.string.btsvc_notify_connected,
                // 接続済みアイコン
                R.drawable.a_04_01_00_02,
                // 切断
                R.string.btsvc_notify_waiting,
                // 接続切断アイコン
                R.drawable.a_04_01_00_03,
                // 通信接続中
                R.string.btsvc_notify_start_connection,
                // 通信中(接続済みと同じアイコン),
                R.drawable.a_04_01_00_02,
                // 切断済み,
                R.string.btsvc_notify_disconnected,
                // 切断済みアイコン,
                R.drawable.a_04_01_00_03);

        // BT接続リスト表示画面にて使用する情報を設定します。
        PairedDeviceListDialog.setResourceId(
                // Titleの文字列
                R.string.paired_dev_dialog_title_bt_pairing_list,
                // BT通信デバイス接続リスト表示用のレイアウトID
                R.layout.rowdata_twoline,
                // BT既に接続されているメッセージタイトル(AlertDialogのTitle)
                R.string.common_dlg_title_info,
                // BT既に接続されているメッセージ内容(AlertDialogのMessage)
                R.string.common_dlg_msg_bt_already_connected);

        // setResourceIdにて必ず設定する
        // 設定項目:ListAdapter・サブクラスItemr
        // 共通ListViewcell内に項目詳細を表すテキストエリアIDを指定します(必須)
        ItemBase.setResourceId(
                // タイトルにあたるIDを指定します
                R.id.title_txt,
                // コンテントにあたるIDを指定します
                R.id.content_txt);

        // setResourceIdにて必ず設定する
        // 設定項目:ListAdapter
        ListAdapter.setResourceId(
                // タグキーにあたるIDを指定します
                R.id.tag_key_id_layout_id,
                // タグ値に使用されるリソースにあたるIDを指定します
                R.id.tag_key_id_placeholder);

        // カスタムトーストにて必ず設定する
        // 設定項目:リソースID
        CustomToast.setResourceId(
                // カスタムトーストLayoutのIDを指定します
                R.layout.custom_toast_layout,
                // カスタムトーストにて文字列を表示するViewのIDを指定します
                R.id.toast_txt);

        // 表示用ユーティリティで使用するリソースを指定します
        DisplayUtil.setResourceId(
                // カスタムトーストLayoutのID
                R.layout.custom_toast_layout,
                // カスタムトーストにて文字列を表示するViewのIDを指定します
                R.id.toast_txt,
                // ステータスバー通知で使用するアプリ名
                R.string.app_name,
                // ステータスバー通知で使用するアイコンID
                R.drawable.a_04_01_00_03,
                // ステータスバー通知で使用するIcomリソースID
                R.drawable.stone);

        // アプリで個別設定するメッセージを指定します。
        StringUtil.setResourceId(
                // 無線機(航空機)からの応答がない場合にトーストで表示するメッセージ
                R.string.common_dlg_msg_radio_timeout,
                // Bluetoothと未接続の場合にトーストで表示するメッセージ
                R.string.common_dlg_msg_bt_not_connected);

        // スプラッシュダイアログにて必ず設定する。
        // 設定項目:リソースID
        SplashDialog.setResourceId(
                // レイアウトリソースを指定します（固定値 変更不可）
                R.layout.app_initialize,
                // スプラッシュリソース設定ViewIdを指定します（固定値 変更不可）
                R.id.img_splash,
                // スプラッシュ用の画像リソースを指定します
                R.drawable.a_04_02_01_01,
                // スプラッシュのアニメーションにて使用するアニメーションデータを指定します
                R.drawable.a_04_02_01_02,
                //ISP起動画面用の画像
                R.drawable.a_04_02_01_01,
                //ISPアニメーションデータ
                R.drawable.a_04_02_01_02);

        //設定項目：マップ画面で使用するリソースID
        BaseMapFragment.setResourceId(
                 //マップに使用するレイアウトID
                 R.layout.mapmain_layout,
                 //マップを表示するFrameLayoutに使用するID
                 R.id.map_frame,
                 //自機が追従時に使用するボタンID
                 R.id.btn_move_my_position,
                 //マーカーインフォウインドウに表示するレイアウトID
                 R.layout.map_marker_info_win,
                 //インフォウインドウで表示するタイトルID
                 R.id.title,
                 //インフォウインドウで表示するサブタイトルID
                 R.id.snippet,
                 //ManuItemにて法的な表示名(地図ランセンス)について変更する必要があれば使用する
                 //地図ランセンスを表示する際にOSSでの文字列を使用する際に設定してください
                 R.string.map_menu_item_legal_notice);

        //設定項目：Pickerダイアログで使用するリソースID
        PickerDialog.setResourceId(
                //Pickerレイアウトリソースを指定します（固定値 変更不可）
                R.layout.picker_dialog,
                //Picker描画をするPickerViewAreaのResourceId（固定値 変更不可）
                R.id.custom_picker);

        // DropDownSpinnerにて必ず設定する
        CommonSpinner.setResourceIds(
                // spinnerファイルレイアウト
                R.layout.common_spinner_cell,
                // drawableを配置する場所
                R.id.img_view,
                // 文字列を設定する場所
                R.id.txt_view);

        //SimpleDialog内のテキストカラーを設定します。
        SimpleDialog.setBaseColor(
                //テキストカラー 黒文字
                Color.BLACK);
        //ダイアログの色設定用パラメータを設定します。
        DialogUtil.setBaseColor(
                //Dialogのベースカラーを指定します。
                Color.WHITE,
                //Dialogのタイトルカラーを指定します。
                Color.BLACK,
                //Dialogの内容色を指定します。
                Color.LTGRAY);
        
        // アプリケーションコンテキストの設定
        ContextUtil.setAppContext(getApplicationContext());

        // 未捕捉例外ハンドラの設定
        Context tcontext = getApplicationContext();
        // Built on the application context rather than an activity, so it lives as long as the
        // process rather than as long as one screen.
        CommonUncaughtExceptionHandler comUncaughtEx = new CommonUncaughtExceptionHandler(tcontext);

        // BT版
        comUncaughtEx.addStopServiceOnCatchException(BluetoothService.class);

        // Becomes the default for every thread in the process. An exception that no thread catches
        // reaches this handler, which already has the Bluetooth service class registered on it by
        // this point.
        java.lang.Thread.setDefaultUncaughtExceptionHandler(comUncaughtEx);

        // The argument works out to 1024 * 8 = 8192. It runs last, after resource and handler
        // setup.
        ApplicationUtil.changeCursorwindowSize(1024 * 8);
    }

	@Override
    public void onTerminate()
    {
		super.onTerminate();
		// Android calls onTerminate only in emulated process environments and never on production
		// devices, so this log line cannot be relied on to mark shutdown.
		CommonLogging.logger(2, TAG, TAG + ".onTerminate()");
    }
}
