/*
 * Sends or reads a transfer data type (waypoint, flight plan or name) together with a total count,
 * using CI-V commands. setCommands wraps setTransDataType and getCommands wraps getTransDataType;
 * each turns the result into 0, CMD_RET_TIMEOUT or 1, and records the elapsed milliseconds in
 * ptime only on success. The dataType and dataNum fields are shared state. The set path reads both
 * of them to build the payload, while the get path reads dataType to choose the request byte and
 * then may overwrite both from the reply. Set the fields before setCommands, and read them only
 * after getCommands returns 1.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class TransDataType extends AbstractCommandBase
{
    private static final String TAG = "TransDataType";

    public static final short typeWpt  = 0;
    public static final short typeFpl  = 1;
    public static final short typeName = 2;

    /**
     * The set and get command IDs differ only in their last byte: 0x10 for set and 0x20 for get.
     */
    private static final byte[] commandIdSet = { (byte) 0x1A, (byte) 0xE8, 0x03, 0x10 };
    private static final byte[] commandIdGet = { (byte) 0x1A, (byte) 0xE8, 0x03, 0x20 };


    /**
     * A set reply is compared whole against these five bytes: the set command ID followed by 0x00
     * when accepted or 0x01 when rejected.
     */
    private static final byte[] commandSuccess = { (byte) 0x1A, (byte) 0xE8, 0x03, 0x10, 0x00 };
    private static final byte[] commandFairuer = { (byte) 0x1A, (byte) 0xE8, 0x03, 0x10, 0x01 };

    /**
     * The setters assign only when the value differs, which leaves the same result as a plain
     * assignment.
     */
    public short dataType;
    public int dataNum;
    private long ptime;

    public TransDataType()
    {
        // A new instance starts as a waypoint transfer with a count of zero.
        initWithValue(TransDataType.typeWpt, 0);
    }

    private void initWithValue(short dataType, int dataNum) {
        // The reset to defaults is immediately overwritten by the arguments that follow.
        setInitialValue();
        this.dataType = dataType;
        this.dataNum = dataNum;
    }

    private void  setInitialValue() {
        this.dataType = TransDataType.typeWpt;
        this.dataNum = 0;
    }

    public long getptime() {
        return ptime;
    }

    public void setDataType(short dataType) {
        if (this.dataType != dataType) {
            this.dataType = dataType;
        }
    }
    public void setDataNum(int dataNum) {
        if (this.dataNum != dataNum) {
            this.dataNum = dataNum;
        }
    }

    @Override
    public int setCommands() {
        int returnVal = 0;
        // The clock starts before the exchange, so ptime covers the full round trip; on failure
        // ptime keeps its previous value.
        long start = System.currentTimeMillis();
        returnVal = setTransDataType();
        if (returnVal == 0) {
            CommonLogging.logger(0, TAG, "転送種別/総数の送信に失敗しました。");
            return 0;
        }
        else if (returnVal == CMD_RET_TIMEOUT){
            CommonLogging.logger(0, TAG, "転送種別/総数の送信に失敗しました。");
            return CMD_RET_TIMEOUT;
        }
        else{
            long end = System.currentTimeMillis();
            ptime = end - start;
            return 1;
        }
    }

    public int getCommands() {
        int returnVal = 0;
        long start = System.currentTimeMillis();
        returnVal = getTransDataType();
        if (returnVal == 0) {
            CommonLogging.logger(0, TAG, "転送種別/総数の取得に失敗しました。");
            return 0;
        }
        else if (returnVal == CMD_RET_TIMEOUT){
            CommonLogging.logger(0, TAG, "転送種別/総数の取得に失敗しました。");
            return CMD_RET_TIMEOUT;
        }
        else{
            long end = System.currentTimeMillis();
            ptime = end - start;
            return 1;
        }
    }

    /**
     * 転送種別/総数の送信
     * <br/> 引数情報：転送種別
     *            1Byte目: Uint8: 転送種別   (0: Wpt, 1: Fpl, 2: Name)
     *            2Byte目以降: 転送した総数 (Wpt: Uint16 0 ～ 300, それ以外: Uint8 0 ～ 15)
     * <br/> 返送情報の取得に成功の場合は、「1」を返送する。
     * <br/> 返送情報の取得に失敗の場合は、「0」を返送する。
     * <br/> 送受信エラーの場合は、「999999」を返送する。
     * @return {返送情報の取得成否}
     */
    protected int setTransDataType()
    {
        int[] sendCIVResult = {-1};
        byte[] returnByte;
        // A waypoint count is sent as two bytes, high then low. For example, dataNum 300 gives
        // 300/256 = 1 and 300%256 = 44, so the payload is {0, 1, 44}. An out-of-range count is
        // logged, but the payload is still built and sent.
        if(this.dataType == 0) {
            if((this.dataNum > 300) || (this.dataNum < 0)) {
                CommonLogging.logger(0, TAG, "総数が不正値");
            }
            byte[] data = new byte[] { (byte)this.dataType, (byte)(this.dataNum/256), (byte)(this.dataNum%256)};
            // Only the three-byte waypoint payload passes through
            // BinaryUtil.slowdataBinaryExtends; the two-byte payload below is sent as is.
            byte[] extendData = BinaryUtil.slowdataBinaryExtends(data);
            returnByte = CommandUtil.sendCIVCommand(null, commandIdSet, extendData, sendCIVResult, true);
        } else {
            if((this.dataNum > 15) || (this.dataNum < 0)) {
                CommonLogging.logger(0, TAG, "総数が不正値");
            }
            byte[] data = new byte[] { (byte)this.dataType, (byte)this.dataNum};
            returnByte = CommandUtil.sendCIVCommand(null, commandIdSet, data, sendCIVResult, true);
        }

        if (returnByte == null) {
            CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80310:転送種別/総数)");
            CommonLogging.logger(0, "returnByte:", "null");
            // sendCIVResult is a one-element out parameter filled by sendCIVCommand; either
            // timeout code maps a null reply to CMD_RET_TIMEOUT, and any other code maps it to 0.
            if (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
                    Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})){
                return CMD_RET_TIMEOUT;
            }
            return 0;
        }

        // Only an exact match counts. Any other reply is logged as hex and returns 0.
        if (Arrays.equals(returnByte, commandSuccess)) {
            return 1;
        } else if (Arrays.equals(returnByte, commandFairuer)) {
            return 0;
        } else {
            CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80310:転送種別/総数)");
            CommonLogging.logger(0, "returnByte:", BinaryUtil.byteArray162String(returnByte));
            return 0;
        }
    }

    /**
     * 転送種別/総数の取得
     * <br/> 返送情報の取得に成功の場合は、「1」を返送する。
     * <br/> 返送情報の取得に失敗の場合は、「0」を返送する。
     * <br/> 送受信エラーの場合は、「999999」を返送する。
     * @return {返送情報の取得成否}
     */
    protected int getTransDataType()
    {
        int[] sendCIVResult = {-1};
        // The request payload is one byte equal to the type. An unrecognised dataType keeps this
        // default 0x00, so it asks about waypoints.
        byte [] data=new byte[]{0x00};
        if(this.dataType==typeWpt)
        {
            data =  ByteBuffer.allocate(1).put((byte)0x00).array();
        }
        else if (this.dataType==typeFpl)
        {
            data =  ByteBuffer.allocate(1).put((byte)0x01).array();
        }
        else if(this.dataType==typeName)
        {
            data =  ByteBuffer.allocate(1).put((byte)0x02).array();
        }

        byte[] returnByte = CommandUtil.sendCIVCommand(null, commandIdGet, data, sendCIVResult, true);

        if (returnByte == null) {
            CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80310:転送種別/総数)");
            CommonLogging.logger(0, "returnByte:", "null");
            if (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
                    Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})){
                return CMD_RET_TIMEOUT;
            }
            return 0;
        }
        else {
            // Offsets below assume the reversed reply keeps the four command ID bytes first, so
            // the type is at index 4 and the count starts at index 5.
            byte[] revBuff = BinaryUtil.slowdataBinaryReverse(returnByte);
            if (revBuff == null || revBuff.length <= 0) {
                return 0;
            }
            int revertDataSize = revBuff.length;
            // A reply of a single byte is treated as failure without touching the fields.
            if (revertDataSize > 1) {
                // dataType is replaced before the length checks, so a reply too short to carry a
                // count still leaves dataType changed even though 0 is returned.
                this.dataType = RSAVI1ICommandUtil.getUint8OfBuff(revBuff, commandIdGet.length);
                if (this.dataType == 0) { //データが無い場合に格納しないようする（revBuff.length >= 7の場合のみ格納する）
                    // Seven bytes means four ID bytes, one type byte and a two-byte count.
                    if (revBuff.length < 7) {
                        return 0;
                    }
                    this.dataNum = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revBuff, commandIdGet.length+1);
                } else if (this.dataType == 1 || this.dataType == 2) { //データが無い場合に格納しないようする（revBuff.length >= 6の場合のみ格納する）
                    // Six bytes means four ID bytes, one type byte and a one-byte count.
                    if (revBuff.length < 6) {
                        return 0;
                    }
                    this.dataNum = RSAVI1ICommandUtil.getUint8OfBuff(revBuff, commandIdGet.length+1);
                }
                else {
                    // Any other type byte is refused, and dataNum keeps its old value.
                    CommonLogging.logger(0, TAG, "拒否:受理できない状態(1AE8030:転送種別/総数)");
                    CommonLogging.logger(0, "returnByte:", BinaryUtil.byteArray162String(revBuff));
                    return 0;
                }
                return 1;
            }
            else {
                return 0;
            }
        }
    }
}
