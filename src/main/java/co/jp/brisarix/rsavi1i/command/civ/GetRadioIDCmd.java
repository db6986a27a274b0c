/*
 * Reads the radio's ID with CI-V command 0x1900 and keeps the reply bytes that follow the echoed
 * command ID. setCommands times getRadioIDVal, returns 1 on success and 0 otherwise, and records
 * the elapsed time only on success. getRadioID then returns the stored bytes, which stay null
 * until a read succeeds.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import android.app.Activity;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;

import java.util.Arrays;

public class GetRadioIDCmd extends AbstractCommandBase
{
    private static final String TAG = "GetRadioIDCmd";

    private static final byte[] commandId1900 = {0x19,0x00};     // 無線機ID読み込み 1900

    private long ptime;                 // コマンド処理時間(ms)
    protected byte[] rRadioID;            // 無線機器又は航空機からの応答データ

    public long getptime()
    {
        return ptime;
    }

    public GetRadioIDCmd(Activity context)
    {
        mContext = context;
    }

    @Override
    public int setCommands()
    {
        int vReturnVal = 0;             // 戻り値
        long vStart = 0L ;              // 処理開始時刻
        long vEnd = 0L ;                // 処理終了時刻

        vStart = System.currentTimeMillis(); // パフォーマンス測定

        // 無線機ID取得
        vReturnVal = getRadioIDVal();

        if (vReturnVal == 0)
        {
            // 無線機IDの取得に失敗しました。
            CommonLogging.logger(
                            0,
                            TAG,
                            "無線機IDの取得の取得に失敗しました。");
        }
        else
        {
            vEnd = System.currentTimeMillis();
            ptime = vEnd - vStart;
            vReturnVal = 1;
        }
        return vReturnVal;
    }

    public int getRadioIDVal()
    {
        int vReturnVal = 0;             // 戻り値
        int[] rCIVResultValue = new int[]{-1};

        // Sent with no payload. Unlike the set commands, which pass true, the last argument here
        // is false.
        byte[] returnByte = CommandUtil.sendCIVCommand(
                mContext,
                commandId1900,
                null,
                rCIVResultValue,
                false);
        // The reply must begin with the echoed bytes 0x19 0x00. A null reply fails the first test
        // without indexing. A reply shorter than two bytes throws on the index check, is caught
        // below and also returns 0.
        try
        {
                // コマンド応答から応答データを取り出す
            if (( returnByte == null)                        ||
                (returnByte[0] != commandId1900[0])  ||
                (returnByte[1] != commandId1900[1]))
            {
                // 応答なし又は不正な応答
                CommonLogging.logger(
                        0,
                        TAG,
                        "不正なコマンド応答です(1900:無線機ID読み込み)");
                CommonLogging.logger(
                        0,
                        "returnByte:" ,BinaryUtil.byteArray162String(returnByte));
            }
            else
            {
                // 正常に無線機器又は航空機から応答あり
                // 応答データの取得
                vReturnVal = 1;

                // Example: the reply 0x19 0x00 0x01 0x02 stores 0x01 0x02. A reply of only the two
                // ID bytes stores an empty array and still counts as success.
                rRadioID = Arrays.copyOfRange(returnByte, 2, returnByte.length);
            }
        }
        catch(Exception e)
        {
            CommonLogging.logger(
                    0,
                    TAG,
                    "不正なコマンド応答です(1900:無線機ID読み込み)");
            CommonLogging.logger(
                    0,
                    "returnByte:" ,BinaryUtil.byteArray162String(returnByte));
            CommonLogging.logger(e);
        }
        return vReturnVal;
    }
    
    // 取得した無線機IDを返します
    public byte[] getRadioID()
    {
        // Returns the stored array itself, not a copy. A failed later read leaves the previous ID
        // in place, because rRadioID is assigned only on success.
        return rRadioID;
    }
}
