/*
 * Base for a service that runs one CI-V command at a time and waits for its reply. A sender claims
 * a shared slot with setCIVStartStatus (Ready to Exec, storing the command ID), builds the frame
 * with createCIVCommand or createCloneCommand, then polls procCIVResult. Meanwhile
 * AnalyzeCIVCmd.analyze reassembles incoming bytes into frames and passes those addressed to the
 * app to setCIVreturnData, which moves Exec to Return when the data begins with the stored command
 * ID. procCIVResult then reads the reply and returns the slot to Ready through setCIVEndStatus or
 * setCIVClear; all slot fields are guarded by this instance's monitor.
 */
package co.jp.brisarix.library.communication;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.ContextUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * @brief 無線機制御サービスの基盤クラス
 * <p>
 *
 */
public abstract class CommService extends Service {
	private static final String TAG = CommService.class.getName();

	/// CI-V受信バッファ最大サイズ
	public static final int MAX_CMD_LEN = 1024 * 10;

    /// CI-V受信タイムアウト
    public static final long EXEC_CIV_TIMEOUT = 3 * 1000;
	/// Slow Data受信タイムアウト
    public static final long EXEC_SLOWDATA_TIMEOUT = 10 * 60 * 1000;

    /// Slow Dataコマンド名ヘッダのサイズ
    public static final int SLOW_DATA_CMD_NAME_LEN = 4;

	/// 送受信ステータス：エラー
	public static final int execCIVStatus_Err = -1;
	/// 送受信ステータス：Ok
	public static final int execCIVStatus_Ok = 0;
	/// 送受信ステータス：準備完了
	public static final int execCIVStatus_Ready = 1;
	/// 送受信ステータス：送信済み
	public static final int execCIVStatus_Exec = 2;
	/// 送受信ステータス：受信済み
	public static final int execCIVStatus_Return = 3;

	/// アプリケーションコンテキスト
	protected Context mContext;

	/// 現在制御中のCI-V送信コマンド
	protected byte[] execCIVCommandID = null;
	/// 現在制御中のCI-V受信データ
	protected byte[] returnCIVData = null;
	/// 無線機制御サービスのステータス
	protected int execCIVStatus = execCIVStatus_Ready;

    /// 現在送信中のCI-Vコマンドがsettingコマンドかのフラグ
	protected boolean execCIVSettingFlag = false;

	/// 処理停止状態
	private boolean mIsHalt = false;

	/**
	 * Synchronized so that a flag set on one thread is seen by readers on other threads.
	 */
	synchronized public boolean gethalt()
	{
		return(mIsHalt);
	}

	synchronized public void sethalt(boolean flg)
	{
		mIsHalt = flg;
	}

	// 送信許可状態
	private boolean mIsXon = true;

	/**
	 * Synchronized for the same cross-thread visibility as the halt flag.
	 */
	synchronized protected boolean getXon()
	{
		return(mIsXon);
	}

	synchronized protected void setXon(boolean flg)
	{
		mIsXon = flg;
	}

	/**
	 * @brief デバイスとのBind
	 * @param intent 作成設定
	 * @return null
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// Returning null means clients cannot bind; the service can only be started.
		return null;
	}

	/**
	 * @brief BluetoothCIV送信ステータスをAtomicに監視しながらステータスを変える
	 * @param iCIVCommandID 送信で利用するコマンド
	 * @param settingCommandFlag 送信で利用するコマンドがsettingのときはtrue
	 * @return 送信ステータス
	 */
	synchronized protected int setCIVStartStatus(byte[] iCIVCommandID, boolean settingCommandFlag){
		// The claim succeeds only from Ready and then returns Ok (0); otherwise nothing changes
		// and the current status comes back, e.g. 2 while another command is in Exec. Callers must
		// test for Ok, since Ready is 1.
		int ret = execCIVStatus;

		if( execCIVStatus == execCIVStatus_Ready ){
			execCIVCommandID = iCIVCommandID;
			execCIVStatus = execCIVStatus_Exec;
			CommonLogging.logger(1, TAG, "yyy execCIVStatus_Exec代入");
			execCIVSettingFlag = settingCommandFlag;
			ret = execCIVStatus_Ok;
		}
		return ret;
	}

	/**
	 * @brief BluetoothCIV送信ステータスをAtomicに監視しながらステータスを変える
	 * @param iCIVCommandID 送信で利用するコマンド
	 * @return 送信ステータス。正常である場合は 0 を返す
	 */
	synchronized protected int setCIVEndStatus(byte[] iCIVCommandID){
		// Releases the slot only once a reply has arrived (Return) for the same command ID; in any
		// other case the current status is returned unchanged, e.g. 2 if still waiting, 1 if
		// already released, or 3 if the reply belongs to a different command.
		int ret = execCIVStatus;

		if(execCIVStatus == execCIVStatus_Return){
			if(Arrays.equals(execCIVCommandID, iCIVCommandID)){
				execCIVCommandID = null;
				returnCIVData = null;
				execCIVSettingFlag = false;

				execCIVStatus = execCIVStatus_Ready;
				CommonLogging.logger(1, TAG, "yyy　execCIVStatus_Ready代入。");
				ret = execCIVStatus_Ok;
			} else {
				// 予期しないステータス変化中の場合は、現ステータス情報を返す。
			}
		}

		return ret;
	}

	/**
	 * @brief BluetoothCIV送信ステータスをAtomicに監視しながら取得する
	 * @param iCIVCommandID 送信で利用するコマンド
	 * @return 送信ステータス。コマンドの不一致の際に実行する無線機制御サービスの状態を返す。
	 */
	synchronized protected int getexecCIVStatus(byte[] iCIVCommandID){
		// A caller that does not own the slot gets Err (-1) even while another command is running
		// normally, so a displaced command sees an error rather than the other command's status.
		int ret = execCIVStatus_Err;

		if(execCIVStatus == execCIVStatus_Ready ){
			// 利用可能状態である。
			ret = execCIVStatus;
		} else if(Arrays.equals(execCIVCommandID, iCIVCommandID)){
			// 自身の送信コマンドが正常でありステータスを取得
			ret = execCIVStatus;
		}

		return ret;
	}

	/**
	 * @brief BluetoothCIV受信データをAtomicに監視しながら取得する
	 * @param iCIVCommandID 送信で利用するコマンド
	 * @return 受信データ
	 */
	synchronized protected byte[] getreturnCIVData(byte[] iCIVCommandID){
		// The argument is not checked; the caller must already own the slot in the Return state
		// for the data to be its own.
		return returnCIVData;
	}

	/**
	 * @brief BluetoothCIV送信ステータスをAtomicに監視しながら終了する
	 * @param iCIVCommandID 送信で利用するコマンド
	 * @return 送信ステータス。正常である場合は 0 を返す
	 */
	synchronized protected int setCIVClear(byte[] iCIVCommandID){
		// Unlike setCIVEndStatus this releases in any state, as long as the stored ID matches; a
		// non-matching ID leaves another command's slot untouched.
		int ret = execCIVStatus;

		if(Arrays.equals(execCIVCommandID, iCIVCommandID)){
			execCIVCommandID = null;
			returnCIVData = null;
			execCIVSettingFlag = false;

			execCIVStatus = execCIVStatus_Ready;
			CommonLogging.logger(1, TAG, "yyy　execCIVStatus_Ready代入。");
			ret = execCIVStatus_Ok;
		}

		return ret;
	}


	/**
	 * @brief 送信CI-Vを作成
	 * @param commandId CI-V に含めるコマンド
	 * @param commandData CI-V に含めるコマンドデータ
	 * @param returnResult 実行結果
	 * @return 送信CI-V
	 */
	protected byte[] createCIVCommand(byte[] commandId, byte[] commandData, int[] returnResult)
	{
		// The frame is preamble, radio address, application address, command ID, optional data,
		// then postamble, and the buffer is sized exactly so array() returns the whole frame. For
		// example a 2-byte preamble, 1-byte addresses, a 1-byte ID, no data and a 1-byte postamble
		// give 6 bytes. Any exception, such as addresses not yet set, writes Err into
		// returnResult[0] and returns null.
		try{
			ByteBuffer byteBuf = null;


			// 送信データにCIVプレアンブル、アドレス情報、コマンド情報を追加
			CommSettingManager commSettingMan = CommSettingManager.getInstance();

			if(commandData == null) {
				byteBuf = ByteBuffer.allocate(
						CommonConstant.CIV_PREAMBLE_BYTE.length +
						commSettingMan.getCIVradioAddressByte().length +
						commSettingMan.getCIVapplicationAddressByte().length +
						commandId.length +
						CommonConstant.CIV_POSTAMBLE_BYTE.length
					);
			} else {
				byteBuf = ByteBuffer.allocate(
						CommonConstant.CIV_PREAMBLE_BYTE.length +
						commSettingMan.getCIVradioAddressByte().length +
						commSettingMan.getCIVapplicationAddressByte().length +
						commandId.length +
						commandData.length +
						CommonConstant.CIV_POSTAMBLE_BYTE.length
					);
			}
			byteBuf.put(CommonConstant.CIV_PREAMBLE_BYTE);
			byteBuf.put(commSettingMan.getCIVradioAddressByte());
			byteBuf.put(commSettingMan.getCIVapplicationAddressByte());
			byteBuf.put(commandId);

			if(commandData != null) {
				byteBuf.put(commandData);
			}
			byteBuf.put(CommonConstant.CIV_POSTAMBLE_BYTE);

			return byteBuf.array();

		} catch(Exception e) {
			CommonLogging.logger( 0, TAG, "An exception occured in createCIVCommand()!");
			CommonLogging.logger(e);
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
	}

	/**
	 * @brief クローン時送信CI-Vを作成
	 * @param commandId CI-V に含めるコマンド
	 * @param commandData CI-V に含めるコマンドデータ
	 * @param returnResult 実行結果
	 * @return 送信CI-V
	 */
	protected byte[] createCloneCommand(byte[] commandId, byte[] commandData, int[] returnResult)
	{
		// Same layout as createCIVCommand, but with the fixed clone addresses from CommonConstant
		// instead of the addresses held by CommSettingManager.
		try{
			ByteBuffer byteBuf = null;

			// 送信データにCIVプレアンブル、アドレス情報、コマンド情報を追加
			if(commandData == null) {
				byteBuf = ByteBuffer.allocate(
						CommonConstant.CIV_PREAMBLE_BYTE.length +
						CommonConstant.cloneRadioAddress.length +
						CommonConstant.cloneAppAddress.length +
						commandId.length +
						CommonConstant.CIV_POSTAMBLE_BYTE.length
					);
			} else {
				byteBuf = ByteBuffer.allocate(
						CommonConstant.CIV_PREAMBLE_BYTE.length +
						CommonConstant.cloneRadioAddress.length +
						CommonConstant.cloneAppAddress.length +
						commandId.length +
						commandData.length +
						CommonConstant.CIV_POSTAMBLE_BYTE.length
					);
			}
			byteBuf.put(CommonConstant.CIV_PREAMBLE_BYTE);
			byteBuf.put(CommonConstant.cloneRadioAddress);
			byteBuf.put(CommonConstant.cloneAppAddress);
			byteBuf.put(commandId);

			if( commandData != null ){
				byteBuf.put(commandData);
			}
			byteBuf.put(CommonConstant.CIV_POSTAMBLE_BYTE);

			return byteBuf.array();

		} catch(Exception e) {
			CommonLogging.logger( 0, TAG, "An exception occured in createCloneCommand()!");
			CommonLogging.logger(e);
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
	}

	/**
	 * @brief CI-V受信待ちとデータ解析
	 * @param commandId CI-V に含めるコマンド
	 * @param returnResult 実行結果
	 * @return 受信CI-Vデータ
	 */
	protected byte[] procCIVResult(byte[] commandId, int[] returnResult)
	{
		// Polls the slot every 10 ms for up to EXEC_CIV_TIMEOUT (3000 ms) from entry. On success
		// returnResult[0] is set to Ready (1), not Ok; failures give Err and timeouts give
		// sendCIVResult_timeout_no_response, both with a null return.
		try{
			byte[] returnBytes = null;
			int MyCIVStatus = execCIVStatus_Ready;

			//リターンデータ受信待ち
			long start = System.currentTimeMillis();
			while(true) {
				MyCIVStatus = getexecCIVStatus(commandId);
				if(MyCIVStatus == execCIVStatus_Return) {
					// 受信完了
					break;
				} else if(MyCIVStatus == execCIVStatus_Err) {
					CommonLogging.logger( 0, TAG, "CIVコマンド送信でエラーが返されました。" );
					// The normal release is tried first; if that fails, setCIVClear only clears
					// when this command still owns the slot, so another command's slot survives.
					MyCIVStatus = setCIVEndStatus(commandId);
					if(MyCIVStatus != execCIVStatus_Ok && MyCIVStatus != execCIVStatus_Ready ) {
						CommonLogging.logger( 0, TAG, "コマンド実行を強制クリアしました。（エラー）" );
						CommonLogging.logger( 0, "commandId:", BinaryUtil.byteArray162String(commandId) );
						setCIVClear(commandId);
					}
					returnResult[0] = execCIVStatus_Err;
					return null;
				} else if(MyCIVStatus == execCIVStatus_Exec){
					// 受信待ち
					if(System.currentTimeMillis() - start < EXEC_CIV_TIMEOUT) {
						// タイムアウト期間内においては待ち
						Thread.sleep(10);
					} else {
						// タイムアウト
						CommonLogging.logger( 0, TAG, "タイムアウトが発生し、コマンド実行を強制クリアしました。" );
						CommonLogging.logger( 0, "commandId:", BinaryUtil.byteArray162String(commandId) );
						// Clearing on timeout returns the slot to Ready so that later commands can
						// claim it.
						setCIVClear(commandId);
						returnResult[0] = CommonConstant.sendCIVResult_timeout_no_response;
						return null;
					}
				} else if(MyCIVStatus == execCIVStatus_Ready){
					// 他のアプリにより実行し、直ぐにコマンドを終わらせるパターン。
					// (許可待ち、電波停止など)
					returnResult[0] = execCIVStatus_Err;
					// Ready here means the slot was released before a reply arrived, for example
					// by setCIVClear with the same ID, so no reply will come and this is reported
					// as an error.
					return null;
				}
				else {
					// ここに来た場合、ソースミス。
					CommonLogging.logger( 0, TAG, "コマンド実行を強制クリアしました。（不明なステータス）" );
					CommonLogging.logger( 0, "MyCIVStatus:", ""+MyCIVStatus );
					CommonLogging.logger( 0, "commandId:", BinaryUtil.byteArray162String(commandId) );
					setCIVClear(commandId);
					returnResult[0] = execCIVStatus_Err;
					return null;
				}
			}

			// データ受信が完了し、まだコマンド実行をクリアしていないことを安全処理を行う。
			returnBytes = getreturnCIVData(commandId);

			// コマンド実行のクリア
			MyCIVStatus = setCIVEndStatus(commandId);
			// Between reading the reply and releasing, the slot may already have been changed by
			// another thread; a result other than Ok or Ready triggers a forced clear of this
			// command only.
			if(MyCIVStatus != execCIVStatus_Ok && MyCIVStatus != execCIVStatus_Ready ) {
				CommonLogging.logger( 0, TAG, "コマンド実行を強制クリアしました。（応答受信後のコマンド割り込み）" );
				CommonLogging.logger( 0, "commandId:", BinaryUtil.byteArray162String(commandId) );
				setCIVClear(commandId);
			}

			returnResult[0] = execCIVStatus_Ready;

			return returnBytes;

		} catch(Exception e) {
			CommonLogging.logger( 0, TAG, "An exception occured in procCIVResult()!");
			CommonLogging.logger(e);
			// Also reached when Thread.sleep is interrupted, so an owned slot is never left in
			// Exec.
			setCIVClear(commandId);
			returnResult[0] = execCIVStatus_Err;
			return null;
		}
	}


	/**
	 * @brief CI-V受信データの設定
	 * @param ireturnCIVData 指定CI-Vデータ
	 * @return CI-V受信データの設定の結果
	 *  | 値 | 説明
	 *  | 0  | 行う
	 *  | -1 | 行わない
	 */
	synchronized protected int setCIVreturnData(byte[] ireturnCIVData) throws InterruptedException{
		// Accepts data only while a command is in Exec and the data is at least as long as the
		// stored ID; the leading bytes must equal the ID. For example, with ID {0x03} the data
		// {0x03, …} is stored and moves the status to Return, while {0x04, …} is ignored and
		// returns -1. The array is stored by reference.
		int ret = -1;

		if( (this.execCIVStatus == execCIVStatus_Exec) &&
			(ireturnCIVData.length >= execCIVCommandID.length) )
		{
			byte[] returnID = Arrays.copyOf( ireturnCIVData, execCIVCommandID.length);

			if( Arrays.equals(returnID, this.execCIVCommandID)){
				this.returnCIVData = ireturnCIVData;
				execCIVStatus = execCIVStatus_Return;
				CommonLogging.logger(1, TAG, "yyy　execCIVStatus_Return代入。");
				ret = 0;
			} else {
				// 利用するコマンド以外の無線機情報コマンドの受信
			}
		} else {
			// 制御コマンドが利用されていない時以外にコマンド受信
		}
		return ret;
	}


	/**
	 *  @brief 通信受信用のBradCast送信
	 *  @param action アクション
	 *  @param iCaller 送信元のコールサイン
	 *  @param iCalled　送信先のコールサイン
	 *  @param iMessage Bradcastメッセージ
	 */
	protected void sendCivTransceiveMessageBroadCast(String action, String iCaller, String iCalled, String iMessage) {

		// For any other action string the Intent is broadcast with no action and no extras.
		Intent intent = new Intent();
		if(action.equals(CommonConstant.INTENT_FILTER_CIV_TRANSCEIVE_MESSAGE)) {
			intent.setAction(CommonConstant.INTENT_FILTER_CIV_TRANSCEIVE_MESSAGE);
			if(iCaller != null) {
				intent.putExtra(CommonConstant.STRING_KEY_CALLERCALLSIGN, iCaller);
			}
			if(iCalled != null) {
				intent.putExtra(CommonConstant.STRING_KEY_CALLEDCALLSIGN, iCalled);
			}
			if(iMessage != null) {
				intent.putExtra(CommonConstant.STRING_KEY_DVMESSAGE, iMessage);
			}
		}
		sendBroadcast(intent);
	}


	/**
	 * @brief 指定サービスが実行中かどうか
	 * @param cls サービスのクラス
	 * @return 実行中の場合は true を返す
	 */
	public static boolean isServiceRunning(Class<?> cls)
	{
		// Compares class names against every running service reported by ActivityManager, using
		// the application context.
		ActivityManager am = (ActivityManager) ContextUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = am.getRunningServices(Integer.MAX_VALUE);
		for(ActivityManager.RunningServiceInfo info : runningService) {
			if(cls.getName().equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}


	/**
	* @brief 　CI-V受信データ解析用クラス
	*/
	public class AnalyzeCIVCmd {

		/**
		 * mCmd keeps bytes across analyze calls so that a frame split over several chunks can be
		 * joined; mCmdLen is the count of valid bytes.
		 */
		private int mCmdLen = 0;
		private byte[] mCmd = new byte[MAX_CMD_LEN];

		private int mSlowDataCmdLen = 0;
		private byte[] mSlowDataCmd = new byte[MAX_CMD_LEN];


		/**
		 * @brief スレーブ受信 CIV コマンドを解析
		 * @param src 無線機からの CIV
		 */
		public void analyze(byte[] src) {
			try{
				int srcLen = src.length;
				byte[] civToAddr = null;
				byte[] civFromAddr = null;
				byte[] civData = null;
				byte[] civCmd = null;

				if(src != null && srcLen != 0)
				{
					// When the new chunk would push the buffer past 10240 bytes, the buffered
					// bytes and this chunk are both discarded.
					if(mCmdLen + srcLen > MAX_CMD_LEN) {
						// バッファがオーバーするため、バッファをクリア
						mCmdLen = 0;

					} else {
						System.arraycopy(src, 0, mCmd, mCmdLen, srcLen);
						mCmdLen += srcLen;

						// MAX_CMD_LEN is a sentinel meaning no preamble is open.
						int preIdx = MAX_CMD_LEN;
						for(int index = 0; index < mCmdLen; index++)
						{
							// The index + 1 check stops reading beyond the valid bytes, and a
							// later preamble replaces an earlier open one, so each frame is
							// measured from the nearest preamble before its postamble.
							if(mCmd[index] == CommonConstant.CIV_PREAMBLE_BYTE[0] && index + 1 < mCmdLen && mCmd[index+1] == CommonConstant.CIV_PREAMBLE_BYTE[1]) {
								preIdx = index;

							} else if(mCmd[index] == CommonConstant.CIV_POSTAMBLE_BYTE[0] && preIdx < MAX_CMD_LEN) {
								CommSettingManager commSettingMan = CommSettingManager.getInstance();
								byte[] settingCivRadioAddr = commSettingMan.getCIVradioAddressByte();
								byte[] settingCivAppAddr = commSettingMan.getCIVapplicationAddressByte();

								int postIdx = index;
								// For example, a preamble at index 5 and a postamble at index 12
								// give mCmd[7..11], 5 bytes; with 1-byte addresses, byte 0 is the
								// destination, byte 1 is the source, and 3 bytes are data.
								civCmd = Arrays.copyOfRange(mCmd, preIdx + 2, postIdx);

								CommonLogging.logger(1, "CI-Vコマンド受信:", BinaryUtil.byteArray162String(civCmd));

								try{
									// The destination is compared with the application address and
									// the source with the radio address, the reverse of
									// createCIVCommand's order, since replies travel from radio to
									// app. copyOfRange pads a short frame with zeros; a frame too
									// short for both addresses, or unset addresses, throws and is
									// skipped.
									civToAddr = Arrays.copyOfRange(civCmd, 0, settingCivAppAddr.length);
									civFromAddr = Arrays.copyOfRange(civCmd, settingCivAppAddr.length, settingCivAppAddr.length + settingCivRadioAddr.length);
									civData = Arrays.copyOfRange(civCmd, settingCivAppAddr.length + settingCivRadioAddr.length, civCmd.length);
								} catch(Exception e) {
									CommonLogging.logger( 0, TAG, "不正なCIVコマンドを受信しました");
									CommonLogging.logger( 0, "civCmd:", BinaryUtil.byteArray162String(civCmd));
									CommonLogging.logger(e);
									preIdx = MAX_CMD_LEN;
									continue;
								}

								if(Arrays.equals(civToAddr, settingCivAppAddr) && Arrays.equals(civFromAddr, settingCivRadioAddr)) {
									// Frames for other addresses are dropped without logging;
									// setCIVreturnData returns non-zero when no command is waiting
									// or the data does not begin with its ID.
									int civCmdStatus = setCIVreturnData(civData);

									if(civCmdStatus != 0 ) {
										CommonLogging.logger( 0, TAG, "実行していないコマンドの応答を受信しました");
										CommonLogging.logger( 0, "civCmd:", BinaryUtil.byteArray162String(civCmd));
									} else {
										CommonLogging.logger(1, TAG, "応答：" + BinaryUtil.byteArray162String(civData) );
									}
								}
								// Closing the frame makes the following bytes wait for a new
								// preamble.
								preIdx = MAX_CMD_LEN;
							}
						}

						// バッファの余分なデータを破棄
						int shiftIndex = 0;
						// With no open preamble, a final byte equal to the first preamble byte is
						// kept, since it may begin a pair split across chunks; otherwise the
						// buffer is emptied. An open preamble is moved to the front, e.g. mCmdLen
						// 20 and preIdx 14 leave 6 bytes.
						if(preIdx == MAX_CMD_LEN) {
							if(mCmd[mCmdLen - 1] == CommonConstant.CIV_PREAMBLE_BYTE[0]) {
								shiftIndex = mCmdLen - 1;
							} else {
								mCmd = new byte [MAX_CMD_LEN];
								mCmdLen = 0;
							}
						} else {
							shiftIndex = preIdx;
						}
						// A shift of 0 means the kept data already starts at index 0, or the
						// buffer was just reset, so no copy is needed.
						if(shiftIndex > 0) {
							byte[] tmpCmd = new byte[MAX_CMD_LEN];
							mCmdLen -= shiftIndex;
							System.arraycopy( mCmd, shiftIndex, tmpCmd, 0, mCmdLen );
							mCmd = tmpCmd;
						}
					}
				}
			} catch(Exception e) {
				CommonLogging.logger( 0, TAG, "An exception occured in analyze()!");
				CommonLogging.logger(e);
			}
		}
	} // public class AnalyzeCIVCmd
}
