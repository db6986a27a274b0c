package co.jp.brisarix.library.command.civ;

import android.app.Activity;

/**
 * @brief CI-Vコマンドの基盤クラス
 *
 */
public abstract class AbstractCommandBase {
	private static final String TAG = AbstractCommandBase.class.getName();

	/// Slow Data プリアンブル
	public static final byte[] SLOWDATA_PREAMBLE_BYTE = { (byte) 0x24, (byte) 0x24 };
	/// Slow Data ポストアンブル
	public static final byte[] SLOWDATA_POSTAMBLE_BYTE = { (byte) 0x0D };

	/**
	 * The CMD_RET_ values are passed as Message.what to the CivBulkCommand handler, so each value
	 * must differ from the others.
	 */
	/// コマンド送信の成功結果
	public static final int CMD_RET_SUCCESS = 1;
	/// コマンド送信の失敗結果
	public static final int CMD_RET_FAILUER = 0;
	/// コマンド送信タイムアウト結果
	public static final int CMD_RET_TIMEOUT = 999999;

	// コンテキスト
	protected Activity mContext;



	/**
	 * @brief 送信コマンド設定
	 * @return  コマンド送信の結果
	 */
	public abstract int setCommands();

}
