/*
 * Sends a one-byte transfer-mode value with command 1AE80300 and turns the reply into a result
 * code. The result is 1 only for the exact success frame, CMD_RET_TIMEOUT when sending reports a
 * timeout, and 0 for the failure frame, an unexpected reply, no reply or any exception. The public
 * TransMode field holds the value to send and starts at 1, the same byte as modeOff. setCommands
 * sends that field and records the elapsed milliseconds in ptime only when the result is 1.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;

import java.util.Arrays;

/**
 * 転送モードを設定するコマンド <br>
 * { 送信 : 1AE80300 ［転送モード］ ： 受信 : 1AE80300 ［ＯＫ/ＮＧ］ }
 */
public class TransMode extends AbstractCommandBase {

	/**	log用タグ */
    private static final String TAG = "TransMode";

	/** 転送モード値 0x00 */
	public static final byte[] modeOn = { 0x00 };

	/** 転送モード値 0x01 */
	public static final byte[] modeOff = { (byte) 0x01 };

	/**
	 * コマンドコード
	 */
	private static final byte[] commandId = { 0x1A, (byte) 0xE8, 0x03, 0x00 };

    /** コマンド：成功 */
    private static final byte[] commandSuccess = { (byte)0x1A, (byte)0xE8, (byte)0x03, (byte)0x00, (byte)0x00};

    /** コマンド：失敗 */
    private static final byte[] commandFairuer = { (byte)0x1A, (byte)0xE8, (byte)0x03, (byte)0x00, (byte)0x01};

    /** 転送モード */
    public short TransMode;

	/**	コマンド実行時間格納 */
	private long ptime;

	/**
	 * コンストラクタ
	 */
	public TransMode() {

		// initWithValue first runs setInitialValue and then overwrites the field with its
		// argument. With 1, both steps leave TransMode at 1.
		initWithValue((short)1);
	}

	/**
	 * @param TransModeData 転送モード
	 */
	private void initWithValue(short TransModeData) {

		setInitialValue();

		this.TransMode = TransModeData;
	}

	/**
	 * 初期値の設定（転送モード：1）
	 */
	private void setInitialValue() {

		this.TransMode = 1;
	}

    /**
     * @return ptime
     */
    public long getptime() {
        return this.ptime;
    }

	/**
	 * 転送モードを設定する
	 * @param transMode 転送モード
	 */
	public void setTransMode(short transMode) {

		if (this.TransMode != transMode) {
			this.TransMode = transMode;
		}
	}

	/* (非 Javadoc)
	 * @see co.jp.brisarix.library.command.civ.AbstractCommandBase#setCommands()
	 */
	@Override
	public int setCommands() {

		int returnVal;
		long start,end;
		start = System.currentTimeMillis();
		// The current field value is passed as a short, with no range check here. setTransModeCmd
		// turns it into a one-byte payload.
		returnVal = setTransModeCmd( this.TransMode );
		if (returnVal == 0) {
			//転送モードの変更が失敗したことを通知
			CommonLogging.logger(0, TAG, "転送モードの設定に失敗しました。");
			return 0;
		}
		else if (returnVal == CMD_RET_TIMEOUT) {
			//転送モードの変更が失敗したことを通知
			CommonLogging.logger(0, TAG, "転送モードの設定に失敗しました。");
			return CMD_RET_TIMEOUT;
		}
		// Both failure paths return before this point, so ptime keeps the duration of the last
		// successful send.
		end = System.currentTimeMillis();
		ptime = end-start;

		return 1;	//Return OK(1)
	}

	/**
	 * CIVコマンドを送信する（転送モード）。
	 *
	 */
	protected int setTransModeCmd( short mode ){

    	try {
			int[] sendCIVResult = new int[] { -1 };
			// convertInt2Byte is asked for a length of 1, so the payload is a single mode byte.
			byte[] bytemode = BinaryUtil.convertInt2Byte(1, mode);	//Command只有一个Byte长度

            byte[] returnByte = CommandUtil.sendCIVCommand(null, commandId, bytemode, sendCIVResult, true);
            if (returnByte == null) {
                CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80300:転送モード設定)");
                CommonLogging.logger(0, "returnByte:","null");
                if (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
                	Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})) {
                		return CMD_RET_TIMEOUT;
                }
                return 0;
            }
            else if (Arrays.equals(returnByte, commandSuccess)) {
                return 1;
            }
            else if (Arrays.equals(returnByte, commandFairuer)) {
                return 0;
        	}
            else {
                CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80300:転送モード設定)");
                CommonLogging.logger(0, "returnByte:",BinaryUtil.byteArray162String(returnByte));
            }

    	} catch (Exception e) {
    		return 0;
		}
		return 0;

	}
}
