package co.jp.brisarix.library.communication;

import android.content.Context;
import android.content.SharedPreferences;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.ContextUtil;

import java.util.Arrays;

/**
 * @brief 無線機情報のデータ管理クラス
 *
 */
public class CommSettingManager {
	/// 無線機アドレス－公式
	static private final String PREF_KEY_RADIO_ADDR_KISHU_FORMAT = "pref_key_radio_addr_%03d";
	/// 無線機アドレス－最新
	static private final String PREF_KEY_RADIO_ADDR_LATEST = "pref_key_radio_addr_latest";

	/// CI-V 無線機アドレス2byte版
	private byte[] mCivRadioAddr = null;
	/// CI-V アプリケーションアドレス2byte版
	private byte[] mCivAppAddr = null;

	/// 機種
	private int mRadioTypeInit;
	/// 無線機アドレス変更
	private boolean mIsChangeRadioAddr = false;

	/// シングルトンのインスタンス
	static private CommSettingManager sharedInstance = new CommSettingManager();

	/**
	 * @brief シングルトンのインスタンス取得
	 * @return　シングルトンのインスタンス
	 */
	static public CommSettingManager getInstance()
	{
		return sharedInstance;
	}

	/**
	 * @brief コンストラクタ
	*/
	private CommSettingManager()
	{
	}

	/**
	 * @brief 無線機アドレスの設定
	 * @param addr アドレス
	 */
	public void setCIVradioAddressByte(byte[] addr)
	{
		mCivRadioAddr = addr;
	}

	/**
	 * @brief アプリケーションアドレスの設定
	 * @param addr アドレス
	 */
	public void setCIVappAddressByte(byte[] addr)
	{
		mCivAppAddr = addr;
	}

	/**
	 * @brief 無線機アドレスのバイトの取得
	 * @return アドレスバイト
	 */
	public byte[] getCIVradioAddressByte()
	{
		return mCivRadioAddr;
	}

	/**
	 * @brief 無線機アドレスの文字列の取得
	 * @return アドレス文字列
	 */
	public String getCIVradioAddress()
	{
		if(mCivRadioAddr == null ) {
			// This returns an empty string rather than null when no address is set, and
			// saveLatestAddrPref then skips saving.
			return(""); // NG
		} else {
			return BinaryUtil.byteArrayHexToString(this.mCivRadioAddr);
		}
	}

	/**
	 * @brief アプリケーションアドレスのバイトの取得
	 * @return アプリケーションアドレスバイト
	 */
	public byte[] getCIVapplicationAddressByte()
	{
		return mCivAppAddr;
	}

	/**
	 * @brief 機種の設定
	 * @param type 機種種類
	 */
	public void setRadioTypeInit(int type)
	{
		mRadioTypeInit = type;
	}

	/**
	 * @brief 機種の取得
	 * @return 機種種類
	 */
	public int getRadioTypeInit()
	{
		return mRadioTypeInit;
	}

	/**
	 * @brief 現在の機種の状態を返す
	 * @return 機種状態
	 */
	public boolean isRadioTypeCiv()
	{
		// This always returns true, whatever model is set.
		return true;
	}

	/**
	 * @brief 有効な設定ファイルの保存
	 */
	public void saveLatestAddrPref()
	{
		// The current radio address is stored as a pending value and the change flag is set.
		// onGetRadioData promotes it only once the radio answers from that address.
		String radioAddr = getCIVradioAddress();
		if(radioAddr != null && radioAddr.length() > 0) {
			SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(CommonConstant.PREF_NAME_COMMON, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
	    	editor.putString(PREF_KEY_RADIO_ADDR_LATEST, radioAddr);
	    	editor.commit();
	    	mIsChangeRadioAddr = true;
		}
	}

	/**
	 * @brief 無線機アドレスを保存する
	 * @param fromRadioAddr アドレス
	 */
	public void onGetRadioData(byte[] fromRadioAddr)
	{
		// The pending address is promoted only when a change is pending and the radio responds
		// from the currently set address. The per-model key pads the radio type to three digits,
		// so type 7 gives pref_key_radio_addr_007.
		if(mIsChangeRadioAddr && fromRadioAddr != null && fromRadioAddr.length > 0) {
			int radioType = getRadioTypeInit();
			if(Arrays.equals(fromRadioAddr, getCIVradioAddressByte())) {
				mIsChangeRadioAddr = false;
				SharedPreferences pref = ContextUtil.getAppContext().getSharedPreferences(CommonConstant.PREF_NAME_COMMON, Context.MODE_PRIVATE);
				String radioAddr = pref.getString(PREF_KEY_RADIO_ADDR_LATEST, "");
				if(radioAddr != null && radioAddr.length() > 0) {
					String keyRadioAddr = String.format(PREF_KEY_RADIO_ADDR_KISHU_FORMAT, radioType);
					SharedPreferences.Editor editor = pref.edit();
					//アドレスが無事正常に変更された時のみ、最新のアドレスを仮置きしたものを削除して、正式なアドレスとする。
					editor.remove(PREF_KEY_RADIO_ADDR_LATEST);
					editor.putString(keyRadioAddr, radioAddr);
					editor.commit();
				}
			}
		}
	}


	/**
	 * @brief 機種が CI-V(BLE) かどうか
	 * @return 機種が CI-V(BLE) の場合は true を返す
	 */
	public boolean isRadioTypeInitIsBtCiv()
	{
		return isRadioTypeIsBtCivBySpecify(mRadioTypeInit);
	}

	/**
	 * @brief 指定機種を CI-V(BLE) かどうかを返す
	 * @param radioType 機種種類
	 * @return 機種が BlutoothLE でCI-V か調べた結果を返す
	 */
	static public boolean isRadioTypeIsBtCivBySpecify(int radioType)
	{
		// radioType is not consulted, so every model counts as CI-V over Bluetooth LE.
		return true;
	}

	/**
	 * @brief 機種が CI-V/BultoothLE 有効な状態かどうかを返す
	 * @return 機種が CI-V/BluetoothLE 有効な場合はtrue　を返す
	 */
	public boolean isRadioTypeBt()
	{
		// This always returns true.
		return true;
	}
}
