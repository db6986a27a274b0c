/*
 * Builds an AlertDialog listing the bonded Bluetooth devices so the user can pick one to connect
 * to, or a notice dialog when a connection already exists. The static setResourceId supplies the
 * title, row layout and notice strings. Callers set the item-click and cancel listeners before
 * createDialog, because they are attached to the list and the negative button at build time.
 * createDialog shows bonded devices, except headsets and hands-free units, as ItemBase rows with
 * the alias name as title and the address as content. It places them in a ListAdapter, which
 * getPairedDevicesAdapter exposes so the click handler can read the selected row.
 */
package co.jp.brisarix.library.notification.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.util.ArrayList;
import java.util.Set;

/**
 * Bluetooth対応のペアードデバイス選択ダイアログの生成・ハンドリングをカスタマイズします。<br>
 */
public class PairedDeviceListDialog {

	/** クラスのTAG名前 */
	private static final String TAG = "co.jp.brisarix.rs_ms1a.custom."
			+ "PairedDeviceListDialog";

	/** リソースID：ペアリング実行 タイトル */
	private static int s_PairingDialogTitleId = 0;

	/** リソースID：リストの二行表示のレイアウトファイル */
	private static int s_LayoutRowDataTwoLineId = 0;

	/** リソースID：すでに接続がされている旨のタイトル */
	private static int s_alreadyConnectedTitleId = 0;

	/** リソースID：すでに接続がされている旨の内容 */
	private static int s_alreadyConnectedMsgId = 0;

	/**
	 * リソースIDを設定します。<br>
	 * 
	 * @param pairingDialogTitleId
	 *            ペアリング実行 タイトル
	 * @param LayoutRowDataTwoLineId
	 *            二行表示用リストアイテムのレイアウト
	 * @param alreadyConnectedTitleId
	 *            すでに接続がされている旨のタイトル内容
	 * @param alreadyConnectedMsgId
	 *            すでに接続がされている旨のメッセージ内容
	 */
	public static void setResourceId(int pairingDialogTitleId,
			int LayoutRowDataTwoLineId, int alreadyConnectedTitleId,
			int alreadyConnectedMsgId) {
		// These resource IDs are static and shared by every dialog instance; they start at 0 until
		// this method is called.
		s_PairingDialogTitleId = pairingDialogTitleId;

		s_LayoutRowDataTwoLineId = LayoutRowDataTwoLineId;

		s_alreadyConnectedTitleId = alreadyConnectedTitleId;
		s_alreadyConnectedMsgId = alreadyConnectedMsgId;
	}

	/** 親Activity */
	private Activity parent = null;

	/** WindowManager */
	private WindowManager windowMgr = null;

	/** ペアードデバイス一覧を表示するアダプター */
	private ListAdapter pairedDevicesArrayAdapter = null;

	/** ペアードデバイス一覧のクリックコールバック */
	private AdapterView.OnItemClickListener itemClickListener = null;

	/** キャンセルボタン押下時のコールバック */
	private DialogInterface.OnClickListener cancelListener = null;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            親Activity
	 * @param windowmanager
	 *            WindowManager
	 */
	public PairedDeviceListDialog(Context context, WindowManager windowmanager) {
		// The context must be an Activity; any other type makes this cast throw
		// ClassCastException.
		parent = (Activity) context;
		windowMgr = windowmanager;
	}

	/**
	 * ペアードデバイスリストの項目選択のコールバックを設定します。<br>
	 * 
	 * @param listener
	 *            項目選択のコールバック
	 */
	public void setItemClickCallbackListener(AdapterView.OnItemClickListener listener) {
		// The listener is read when createDialog builds the list, so setting it afterwards does
		// not affect a dialog that was already created.
		itemClickListener = listener;
	}

	/**
	 * ペアードデバイスリストのキャンセル選択のコールバックを設定します。<br>
	 * 
	 * @param listener
	 *            キャンセル選択のコールバック
	 */
	public void setCancelCallbackListener(DialogInterface.OnClickListener listener) {
		cancelListener = listener;
	}

	/**
	 * Bluetooth接続を行うべきペアードデバイス一覧からの選択を行うためのダイアログを生成します。<br>
	 * 未接続でない場合は、既に接続されている旨のダイアログを生成します。<br>
	 * 
	 * @param isCancelable
	 *            ダイアログのキャンセル可否の設定
	 * @return 生成したダイアログ（対象デバイスなし、または例外発生時はnull）
	 */
	public AlertDialog createDialog(boolean isCancelable) {
		AlertDialog result = null;

		// The device list is built only when the service exists and its state is not
		// STATE_CONNECTED; a missing service or a connected state both lead to
		// createConnectedErrDialog.
		BluetoothService btService = BluetoothService.getBTService();
		// 状態：接続済み
		if ((btService != null) && (btService.getState() != BluetoothService.STATE_CONNECTED)) {
			try {
				// Resetting the adapter first means an empty or failed build leaves
				// getPairedDevicesAdapter returning null instead of the previous dialog's adapter.
				pairedDevicesArrayAdapter = null;
				ArrayList<ItemBase> itemList = new ArrayList<ItemBase>();
				BluetoothAdapter btAdapter = BluetoothAdapter
						.getDefaultAdapter();
				Set<BluetoothDevice> pairedDevices = btAdapter
						.getBondedDevices();
				// リスト作成
				if (pairedDevices.size() > 0) {
					for (BluetoothDevice device : pairedDevices) {
						// Class of Deviceの取得
						BluetoothClass btCls = device
								.getBluetoothClass();
						// Only the two headset-type device classes are excluded; every other
						// bonded device is listed.
						int deviceClass = btCls.getDeviceClass();
						// ヘッドセット、ハンズフリー機器を除外
						if ((deviceClass != BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
								&& (deviceClass != BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) ){
							// ItemBaseを生成
							ItemBase item = new ItemBase();

							// The title holds the alias name and the content holds the device
							// address, so a click handler can take the address from getContent of
							// the selected item.
							String devName = BluetoothService
									.getDeviceAliasName(device);
							item.setTitle(devName);
							item.setContent(device.getAddress());
							itemList.add(item);
						}
					} // for
				}

				AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(
						parent);
				// With no listed devices, result stays null and no dialog is built, so the caller
				// gets null.
				if ((itemList == null) || (itemList.isEmpty())) { // 対象デバイスなし
					pairedDevicesArrayAdapter = null;

				} else {
					// The title size in pixels is SIZE_TITLE times scale times scaledDensity; if
					// SIZE_TITLE were 20, with a scale of 1.0 and a scaledDensity of 2.0, the span
					// would be 40 px.
					float scale = DisplayUtil.getScaledPixels(parent,
							windowMgr);
					float scaledDensity = parent.getResources()
							.getDisplayMetrics().scaledDensity;

					// タイトルの表示サイズ設定
					String title = parent
							.getString(s_PairingDialogTitleId);
					SpannableStringBuilder ssBuilder = new SpannableStringBuilder(
							title);
					AbsoluteSizeSpan span = new AbsoluteSizeSpan(
							(int) (CommonConstant.SIZE_TITLE * scale * scaledDensity));
					// The size span covers the whole title string.
					ssBuilder.setSpan(span, 0, title.length(),
							Spannable.SPAN_INCLUSIVE_INCLUSIVE);
					dlgBuilder.setTitle(ssBuilder); // タイトルの表示サイズ設定

					// リストアイテムの表示サイズ設定
					ListView pairedListView = new ListView(parent);

					// Passing false for isEllipsize lets both lines of each row wrap normally in
					// the two-line row layout.
					pairedDevicesArrayAdapter = new ListAdapter(parent,
							windowMgr, itemList, s_LayoutRowDataTwoLineId,
							false);
					pairedListView.setAdapter(pairedDevicesArrayAdapter);
					pairedListView.setScrollingCacheEnabled(false);

					pairedListView.setOnItemClickListener(itemClickListener);

					dlgBuilder.setView(pairedListView);
					dlgBuilder.setNegativeButton(
							ApplicationUtil.getResString(R.string.button_cancel),
							cancelListener);
					// isCancelable controls whether the dialog can be dismissed without pressing a
					// button.
					dlgBuilder.setCancelable(isCancelable);

					// Button scaling is applied to the created dialog object, so it must come
					// after create().
					result = dlgBuilder.create();

					// ダイアログボタンのスケールを変更
					DialogUtil.setDlgButtonScale(result, parent);
				}
			} catch (Exception ex) {
				// Any exception during listing or building, for example getDefaultAdapter
				// returning null on a device without Bluetooth, is logged and makes the method
				// return null.
				CommonLogging.logger(0, TAG,
						"An exception occured in createDialog()!");
				CommonLogging.logger(ex);
				result = null;
			}
		} else {
			result = createConnectedErrDialog();
		}

		return result;
	}

	/**
	 * 現在のアダプタを取得します。<br>
	 * 
	 * @return 現在のアダプタ
	 */
	public ListAdapter getPairedDevicesAdapter() {
		return pairedDevicesArrayAdapter;
	}

	/**
	 * Bluetoothが既に接続されていた場合のエラーメッセージを生成します。<br>
	 * 
	 * @return 生成したダイアログ
	 */
	private AlertDialog createConnectedErrDialog() {
		AlertDialog dlg = null;

		// Without a parent or a WindowManager, no notice is built and null is returned.
		if ((parent != null) && (windowMgr != null)) {
			SimpleDialog dlgBase = new SimpleDialog(parent, windowMgr);
			String msg = parent.getString(s_alreadyConnectedMsgId);
			String deviceName = null;
			{
				BluetoothService btService = BluetoothService.getBTService();
				if (btService != null) {
					deviceName = btService.getDeviceName();
				}
			}
			// The connected device's name is appended on a new line only when it is non-empty.
			if (deviceName != null && deviceName.length() > 0) {
				msg += "\n\r" + deviceName;
			}
			dlg = dlgBase.createDialog(
					parent.getString(s_alreadyConnectedTitleId), msg, false,
					true, false);
		}

		return dlg;
	}
}
