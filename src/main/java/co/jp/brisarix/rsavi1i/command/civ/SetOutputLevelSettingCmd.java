/*
 * Sets the radio's transmit output level with CI-V command 0x140A, sending a two-byte level that
 * the caller picks from the constants defined here. setCommands times setOutputLevel, which sends
 * the level unchanged and maps the reply to a result. It returns 1 when the reply equals
 * CIV_RETURN_FB, CMD_RET_TIMEOUT when no reply arrives with either timeout status, and 0
 * otherwise. Failures are logged, and the elapsed time is stored only on success.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import android.app.Activity;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;

import java.util.Arrays;

public class SetOutputLevelSettingCmd extends AbstractCommandBase
{
    private static final String TAG = "SetOutputLevelSettingCmd";
    // 通信出力設定値
    public static final byte[] outputHigh = {0x02, 0x13};   // 通信出力設定 高出力
    
    /**
     * The plain and _id51 constants are separate sets. The same pair 0x01 0x28 is the medium level
     * here but low 2 in the _id51 set, so a value's meaning depends on which set it came from.
     */
    public static final byte[] outputMid = {0x01, 0x28};    // 通信出力設定 中出力

    public static final byte[] outputLow = {0x00, 0x42};    // 通信出力設定 低出力
    
    // 通信出力設定値(id51)
    public static final byte[] outputHigh_id51 = {0x02, 0x30};   // 通信出力設定 高出力
    
    public static final byte[] outputMid_id51 = {0x01, 0x79};    // 通信出力設定 中出力

    public static final byte[] outputLow2_id51 = {0x01, 0x28};    // 通信出力設定 低出力2

    public static final byte[] outputLow1_id51 = {0x00, 0x76};    // 通信出力設定 低出力1

    public static final byte[] outputSlow_id51 = {0x00, 0x25};    // 通信出力設定 超低出力

    private static final byte[] commandId140A = {0x14, 0x0A};   // 送信出力設定

    /**
     * Holds the caller's array without copying it, so a change to that array before setCommands
     * changes what is sent.
     */
    private byte[] outputLevel;   // 設定する送信出力

    private long ptime;                 // コマンド処理時間(ms)

    public SetOutputLevelSettingCmd(Activity iContext, byte[] iOutputLevel)
    {
        mContext = iContext;
        outputLevel = iOutputLevel;
    }

    public long getptime()
    {
        return ptime;
    }

    @Override
    public int setCommands()
    {
        int vReturnVal = 0;             // 戻り値
        long vStart = 0L ;              // 処理開始時刻
        long vEnd = 0L ;                // 処理終了時刻

        vStart = System.currentTimeMillis(); // パフォーマンス測定

        // 通信出力の送信
        vReturnVal = setOutputLevel(outputLevel);

        // 0 covers a CIV_RETURN_FA reply, an unrecognised reply, and a null reply with any status
        // other than the two timeout statuses.
        if (vReturnVal == 0)
        {
            // 送信出力の設定に失敗しました。
            CommonLogging.logger(
                            0,
                            TAG,
                            "送信出力の設定に失敗しました。");
            vReturnVal = 0;
        }
        else if (vReturnVal == CMD_RET_TIMEOUT)
        {
            // CIV応答待ちタイムアウト
            // 送信出力の設定に失敗しました。
            CommonLogging.logger(
                            0,
                            TAG,
                            "送信出力の設定に失敗しました。");
        }
        else
        {
            // Reached only for a CIV_RETURN_FB reply, since setOutputLevel returns just 0, 1 or
            // CMD_RET_TIMEOUT.
            vEnd = System.currentTimeMillis();
            ptime = vEnd - vStart;
            vReturnVal = 1;
        }
        return vReturnVal;
    }

    protected int setOutputLevel(byte[] iOutput)
    {
        int vReturnVal = 0;             // 戻り値
        int[] rCIVResultValue = new int[]{-1};
        byte[] senddata;

        senddata = iOutput;
        // The level bytes go out directly as the payload. There is no separate checksum-and-escape
        // step here, unlike in DirectToInfo.
        byte[] returnByte = CommandUtil.sendCIVCommand(
                mContext,
                commandId140A,
                senddata,
                rCIVResultValue,
                true);

        // コマンド応答から設定の成功or失敗を取り出す
        if (returnByte == null)
        {
            // 応答なし
            CommonLogging.logger(
                            0,
                            TAG,
                            "不正なコマンド応答です(140A:送信出力設定)");
            CommonLogging.logger(
                    0,
                    "returnByte:" ,"null");

            // A status of -2 or 0 with no reply maps to 999999; any other status with no reply
            // returns 0.
            // Connected but no response, or not connected.
            if( (Arrays.equals(rCIVResultValue, new int[]{CommonConstant.sendCIVResult_timeout_no_response}))||
                (Arrays.equals(rCIVResultValue, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})))
            {
                vReturnVal = CMD_RET_TIMEOUT;
            }
        }
        else if (Arrays.equals(returnByte, CommonConstant.CIV_RETURN_FB))
        {
            vReturnVal = 1;
        }
        else if(Arrays.equals(returnByte, CommonConstant.CIV_RETURN_FA))
        {
            // A CIV_RETURN_FA reply returns 0 without the extra logging done for unrecognised
            // replies.
            vReturnVal = 0;
        }
        else
        {
            // An unrecognised reply also returns 0, because vReturnVal keeps its initial value,
            // and the raw bytes are logged in hex.
            CommonLogging.logger(
                    0,
                    TAG,
                    "不正なコマンド応答です(140A:送信出力設定)");
            CommonLogging.logger(
                    0,
                    "returnByte:" ,BinaryUtil.byteArray162String(returnByte));

        }
        return vReturnVal;
    }
}
