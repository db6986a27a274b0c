/*
 * Holds one waypoint record (slot, frequencies, weather value, coordinates, flags, name, icon) and
 * moves it between this object, a radio over CI-V commands, and an XML node. setCommands turns the
 * fields into a 33-byte record, runs it through the checksum and escape step, sends it, and
 * matches the reply against fixed success and failure frames. getCommands sends only the group and
 * channel, then decodes the reply back into the fields. Both store the elapsed time in ptime on
 * success. GroupNo and ChNo must be set before getCommands, because the read request is built from
 * them.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Public fields are read and written directly by callers, so the range checks in
 * setTransWayPointInfo are the only validation before data is sent.
 */
public class TransWayPointInfo extends AbstractCommandBase implements UseXmlSaveLoadInterface {

    private static final String TAG = "TransWayPointInfo"; //デバッグ用TAG

    /**
     * The write and read command ids differ only in their last byte. commandIdSet is also passed
     * to the checksum routine, so it has to stay the id that is actually sent.
     */
    private static final byte[] commandIdSet = {0x1a, (byte) 0xe8, 0x03, 0x11}; //Waypoint書込み
    private static final byte[] commandIdGet = {0x1a, (byte) 0xe8, 0x03, 0x21}; //Waypoint読込み

    /**
     * Write replies are compared byte for byte with these two frames. A reply that matches neither
     * is logged as unexpected and treated as a failure.
     */
    private static final byte[] commandSuccess = {0x1a, (byte) 0xe8, 0x03, 0x11, 0x00}; //書き込みコマンド成功時
    private static final byte[] commandFairuer = {0x1a, (byte) 0xe8, 0x03, 0x11, 0x01}; //書き込みコマンド失敗時

//機器保存XML用定数
    private static final String CODING_KEY_TRANS_WAY_POINT_INFO = "wptInfo";	//TransWayPointInfo単位
    /**
     * These attribute names are shared by saveToXml and loadFromXml. Renaming one means existing
     * saved XML no longer loads that value.
     */
    private static final String CODING_KEY_FIXED_ID = "fixedId";
    private static final String CODING_KEY_CH_NO = "chNo";
    private static final String CODING_KEY_RX_FREQ = "rxFreq";
    private static final String CODING_KEY_TX_FREQ = "txFreq";
    private static final String CODING_KEY_WX = "wx";
    private static final String CODING_KEY_LATITUDE = "lat";
    private static final String CODING_KEY_LONGITUDE = "lng";
    private static final String CODING_KEY_D_LATITUDE = "dLat";
    private static final String CODING_KEY_D_LONGITUDE = "dLng";
    private static final String CODING_KEY_MAG_DEVIATION = "magDev";
    private static final String CODING_KEY_RESERVE = "reserve";
    private static final String CODING_KEY_FREQ_FLAG = "freqFlg";
    private static final String CODING_KEY_WAYPOINT_NAME = "wptName";
    private static final String CODING_KEY_WAYPOINT_TYPE = "wptType";
    private static final String CODING_KEY_GROUP_NO = "grpNo";
    private static final String CODING_KEY_TX_FLG = "txFlg";
    private static final String CODING_KEY_LOCKOUT_FLG = "lockOutFlg";
    private static final String CODING_KEY_DUPLEX_FLG = "duplexFlg";

    //Waypoint情報
    public int FixedId;           // (0x0000～0xFFFF)
    /**
     * On the wire, GroupNo fills the top 4 bits of a 16-bit slot number and ChNo the low 12 bits.
     * For example, group 2 and channel 300 give the bytes 2*16+300/256 = 33 (0x21) and 300%256 =
     * 44 (0x2C).
     */
    public int ChNo;              // 最大300
    /**
     * The frequency is sent as (value*1000)/5, truncated to an int and split into two bytes. For
     * example, 156.8 gives 31360, sent as 0x7A 0x80.
     */
    public double RxFreq;         // 5kHzステップ
    public double TxFreq;         // 5kHzステップ
    public short Wx;              // 0x00 - 0xFF
    public double dLatitude;      // 緯度
    public double dLongitude;     // 経度
    /**
     * Starts at RSAVI1ADefine.N_INVALID_MAGNETIC_DEV and is sent as two big-endian bytes.
     */
    public int MagDeviation;      // 初期値 0xFFFF
    public int Reserve;           // reserved (0x0000～0xFFFF)
    /**
     * Only this raw byte is written to the radio. Txflg, Lockoutflg and Duplexflg are derived from
     * its bits when reading, and they have no effect on what is written.
     */
    public short FreqFlg;         // DUPLEX,LOCKOUT,TX_DISABLE
    /**
     * Padded with spaces to 12 characters on write, and right-trimmed after reading.
     */
    public String WaypointName;   // 12文字固定（空白で埋める）
    public short WaypointType;    // waypoint アイコン 0 - 255
    public short GroupNo;         // 0 - 15
    public short Txflg;           // 送信禁止
    public short Lockoutflg;      // LOCKOUT
    public short Duplexflg;       // DUPLEX

    /**
     * Milliseconds taken by the last successful setCommands or getCommands. It is left unchanged
     * when a call fails.
     */
    private long ptime;

    public HashMap<String, Object> tempUserDict = null;
    /**
     * Tolerances used by isSamePosWithLat, in the same units as dLatitude and dLongitude. The
     * longitude value is a float literal widened to double, so it is not exactly 0.0005.
     */
    double SAME_POSITION_RANGE_LAT = 0.0005; //座標チェック許容範囲
    double SAME_POSITION_RANGE_LON = 0.0005f; //座標チェック許容範囲

    public TransWayPointInfo() {
        setInitialValue(); //初期値を設定
    }

    /**
     * 初期値にセット
     */
    private void setInitialValue() {
        // RxFreq is not assigned here and keeps its default of 0.0. GroupNo starts at 1, not 0.
        FixedId = 0x0000;
        ChNo = 0;
        TxFreq = 0.0;
        Wx = RSAVI1ADefine.N_INVALID_WX_VALUE;
        dLatitude = 0.0;
        dLongitude = 0.0;
        MagDeviation = RSAVI1ADefine.N_INVALID_MAGNETIC_DEV;
        Reserve = 0;
        FreqFlg = 0;
        WaypointName = "";
        WaypointType = 0;
        GroupNo = 1;
        Txflg = 0;           // 送信禁止
        Lockoutflg = 0;      // LOCKOUT
        Duplexflg = 0;       // DUPLEX
    }

    /**
     * 値を設定（値が変わる場合のみ）
     */
    public void setChNo(int ChNo) {
        // Each setter assigns only when the value differs, so the end state is the same as a plain
        // assignment.
        if (this.ChNo != ChNo) {
            this.ChNo = ChNo;
        }
    }

    public void setRxFreq(double RxFreq) {
        if (this.RxFreq != RxFreq) {
            this.RxFreq = RxFreq;
        }
    }

    public void setTxFreq(double TxFreq) {
        if (this.TxFreq != TxFreq) {
            this.TxFreq = TxFreq;
        }
    }

    public void setWx(short Wx) {
        if (this.Wx != Wx) {
            this.Wx = Wx;
        }
    }

    public void setdLatitude(double Latitude) {
        if (this.dLatitude != Latitude) {
            this.dLatitude = Latitude;
        }
    }

    public void setdLongitude(double Longitude) {
        if (dLongitude != Longitude) {
            this.dLongitude = Longitude;
        }
    }

    public void setMagDeviation(int MagDeviation) {
        if (this.MagDeviation != MagDeviation) {
            this.MagDeviation = MagDeviation;
        }
    }

    public void setReserve(int Reserve) {
        if (this.Reserve != Reserve) {
            this.Reserve = Reserve;
        }
    }

    public void setFreqFlg(short FreqFlg) {
        if (this.FreqFlg != FreqFlg) {
            this.FreqFlg = FreqFlg;
        }
    }

    public void setWaypointName(String WaypointName) {
        // Strings are compared by reference here, not by content; either way the field ends up
        // holding the argument.
        if (this.WaypointName != WaypointName) {
            this.WaypointName = WaypointName;
        }
    }

    public void setWaypointType(short WaypointType) {
        if (this.WaypointType != WaypointType) {
            this.WaypointType = WaypointType;
        }
    }

    public void setGroupNo(short GroupNo) {
        if (this.GroupNo != GroupNo) {
            this.GroupNo = GroupNo;
        }
    }


    /**
     * 送信時間を取得
     *
     * @return :ptime送信時間
     */
    public long getptime() {
        return ptime;
    }

    //TransWayPointInfo通常登録
    @Override
    public int setCommands() {
        // Maps the send result: 0 is logged and returned as 0, CMD_RET_TIMEOUT is passed through,
        // and any other value becomes 1 and records ptime. start is taken before sending, so ptime
        // covers the whole exchange.
        int ret = 0;
        long start = System.currentTimeMillis();

        //コマンド送信
        int returnVal = setTransWayPointInfo();
        //コマンド送信の結果
        if (returnVal == 0) {
            //制御ログ
            CommonLogging.logger(0, TAG, "Waypointの送信に失敗しました。");
        } else if (returnVal == CMD_RET_TIMEOUT) {
            //制御ログ
            CommonLogging.logger(0, TAG, "Waypointの送信に失敗しました。");
            ret = CMD_RET_TIMEOUT;
        } else {
            long end = System.currentTimeMillis();
            ptime = end - start;
            ret = 1;
        }
        return ret;
    }

    //TransWayPointInfo取得
    public int getCommands() {
        // Same result mapping as setCommands, applied to the read.
        int ret = 0;
        long start = System.currentTimeMillis();

        //コマンド送信
        int returnVal = getTransWaypoint();
        //コマンド送信の結果
        if (returnVal == 0) {
            //制御ログ
            CommonLogging.logger(0, TAG, "Waypointの取得に失敗しました。");
        } else if (returnVal == CMD_RET_TIMEOUT) {
            //制御ログ
            CommonLogging.logger(0, TAG, "Waypointの取得に失敗しました。");
            ret = CMD_RET_TIMEOUT;
        } else {
            long end = System.currentTimeMillis();
            ptime = end - start;
            ret = 1;
        }
        return ret;
    }


    //Waypoint通常登録コマンド
    protected int setTransWayPointInfo() {
        // result stays 0 unless a reply is classified, so a caught exception also makes this
        // method return 0.
        int result = 0;

        //送信コマンド
        int[] sendCIVResult = new int[]{-1};

        // sendCIVResult is a one-element out-parameter that sendCIVCommand fills with the reason a
        // reply was missing. It starts at -1.
        try {
            ByteArrayOutputStream returnStream = new ByteArrayOutputStream();

            // Both bounds are inclusive of the limits in RSAVI1ADefine. An out-of-range slot
            // returns 0 before anything is built or sent.
            if ((this.ChNo > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) || (this.ChNo < 0)) {
                CommonLogging.logger(0, TAG, "CHが不正値");
                return 0;
            } else if ((this.GroupNo > RSAVI1ADefine.N_GROUP_MAX_NUM) || (this.GroupNo < 0)) {
                CommonLogging.logger(0, TAG, "グループNoが不正値");
                return 0;
            }

            //コマンド部作成
            returnStream.write((GroupNo * 16) + ((ChNo) / 256)); //グループNo(上位4bit)＋ChNo(上位)
            // Record layout: slot (2 bytes), RX (2), TX (2), Wx (1), latitude, longitude,
            // MagDeviation (2), Reserve (2), FreqFlg (1), name (12), type (1). The 33-byte size
            // check below passes only if each coordinate converter returns 4 bytes. write(int)
            // keeps just the low 8 bits of its argument.
            returnStream.write((ChNo) % 256); //ChNo(下位1byte)
            int temp = (int)((this.RxFreq * 1000) / 5);
            returnStream.write(temp / 256); //RXFreq(5kHzStep)
            returnStream.write(temp % 256); //RXFreq(5kHzStep)
            temp = (int)((this.TxFreq * 1000) / 5);
            returnStream.write(temp / 256); //TXFreq(5kHzStep)
            returnStream.write(temp % 256); //TXFreq(5kHzStep)
            returnStream.write(this.Wx); //Wx
            returnStream.write(RSAVI1ICommandUtil.convertLatDoubleToMs2A(this.dLatitude));
            returnStream.write(RSAVI1ICommandUtil.convertLonDoubleToMs2A(this.dLongitude));
            // High byte first, then low byte. For example, 0xFFFF is written as 0xFF 0xFF.
            returnStream.write(this.MagDeviation / 256);
            returnStream.write(this.MagDeviation % 256);
            returnStream.write(this.Reserve / 256);
            returnStream.write(this.Reserve % 256);
            returnStream.write(this.FreqFlg);
            // A null name is replaced with "" and stored back in the field, so it stays non-null
            // afterwards.
            if(this.WaypointName == null) {
                this.WaypointName = "";
            }
            //空白を入れて12文字固定にする
            byte[] byteName = String.format("%1$-12s", this.WaypointName).getBytes("UTF-8"); //Waypointname
            // The format pads to 12 characters but never cuts a name short. A longer name, or a
            // character that needs several UTF-8 bytes, yields more than 12 bytes, the size check
            // fails, and nothing is sent.
            returnStream.write(byteName, 0, byteName.length);
            returnStream.write(this.WaypointType); //WaypointType

            //データサイズ確認
            if(returnStream.size() != 33) {
                CommonLogging.logger(0, TAG, "データサイズ異常");
                return 0;
            }

            //チェックサム計算とエスケープ変換
            byte[] escapeData = RSAVI1ICommandUtil.calcChkSumAndEscapeData(returnStream.toByteArray(), commandIdSet, commandIdSet.length);
            // The helper returns null when it cannot build the checksummed, escaped payload.
            // Nothing is sent in that case.
            if (escapeData == null) {
                //制御ログ
                CommonLogging.logger(0, TAG, "CIV拡張失敗");
                return 0;
            }

            // Returns the reply bytes, or null when no usable reply arrived. The reason for a null
            // is left in sendCIVResult.
            byte[] returnByte = CommandUtil.sendCIVCommand(null, commandIdSet, escapeData, sendCIVResult, true);
            if (returnByte == null) {
                //制御ログ
                CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80311:Waypoint書込み)");
                CommonLogging.logger(0, "returnByte:", "null");
                // The two timeout codes become CMD_RET_TIMEOUT, so callers can tell a timeout
                // apart from other failures.
                if(Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
                        Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})) {
                    result = CMD_RET_TIMEOUT; //失敗
                } else {
                    result = 0; //失敗
                }
            }
            else if (Arrays.equals(returnByte, commandSuccess)) {
                result = 1;
            } else if (Arrays.equals(returnByte, commandFairuer)) {
                result = 0; //失敗
            } else {
                //制御ログ
                CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80311:Waypoint書込み)");
                CommonLogging.logger(0, "returnByte:", BinaryUtil.byteArray162String(returnByte));
                result = 0; //失敗
            }

        } catch (Exception e) {
            // Any exception, including one from getBytes or write(byte[]), is logged here, and the
            // method returns 0.
            CommonLogging.logger(e);
        }
        return result;
    }


    //Waypoint取得コマンド
    protected int getTransWaypoint() {
        // The read has no try/catch, so an exception from the helpers reaches the caller.
        int result = 0;

        //送信コマンド
        int[] sendCIVResult = new int[]{-1};

        // The 2-byte slot address uses the same packing as the write record. It goes through
        // slowdataBinaryExtends, not the checksum routine used for writing.
        byte[] data = {(byte) ((GroupNo * 16) + ((ChNo) / 256)), (byte) ((ChNo) % 256)};
        byte[] extendData = BinaryUtil.slowdataBinaryExtends(data);
        byte[] returnByte = CommandUtil.sendCIVCommand(null, commandIdGet, extendData, sendCIVResult, true);

        if (returnByte == null) {
            //制御ログ
            CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80321:Waypoint読込)");
            CommonLogging.logger(0, "returnByte:", "null");
            if(Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response}) ||
                    Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted})) {
                result = CMD_RET_TIMEOUT; //失敗
            } else {
                result = 0; //失敗
            }
        } else {
            // Validates the reply and undoes the escaping. A null or empty result counts as a
            // failure.
            byte[] revertData = RSAVI1ICommandUtil.checkAndReverseReceiveData(returnByte);
            if (revertData == null || revertData.length <= 0) {
                result = 0; //失敗
            } else {
                int revertDataSize = revertData.length;

                // Decoding depends on length: 1 byte or fewer is a failure, exactly 2 is an empty
                // slot, 3 to 36 is a failure, and 37 or more is a full record whose 33 bytes start
                // at offset 4.
                if(revertDataSize <= 1) {
                    result = 0; //失敗（データ異常)
                } else if(revertDataSize <= 2) {
                    //データが空
                    //グループNo.
                    int wptNo = ((revertData[0] & 0xFF) * 256) + (revertData[1] & 0xFF);
                    GroupNo = (short) ((wptNo & 0xf000) / 4096);
                    ChNo = (short) (wptNo & 0xfff);
                    // For an empty slot only GroupNo and ChNo are overwritten. Every other field
                    // keeps its previous value.
                    result = 1; //成功（空データ)
                } else if(revertDataSize < 37) {
                    //データサイズ確認
                    result = 0; //失敗（データ異常)
                } else {
                    //グループNo.
                    short num = RSAVI1ICommandUtil.getUint8OfBuff(revertData,4);
                    GroupNo = (short)(num / 16);

                    //チャンネルNo.
                    short wptnum = RSAVI1ICommandUtil.getUint8OfBuff(revertData,5);
                    // The low nibble of the first slot byte supplies the upper channel bits. For
                    // example, num 0x21 and wptnum 0x2C give ChNo 1*256+44 = 300.
                    ChNo = (num % 16 * 256) + wptnum;

                    //受信周波数
                    int iRxFreq = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData,6);
                    // Reverses the write encoding. For example, 31360*5/1000 gives 156.8.
                    RxFreq = iRxFreq * 5.0 / 1000.0;

                    //送信周波数
                    int iTxFreq = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData,8);
                    TxFreq = iTxFreq * 5.0 / 1000.0;

                    //Wx情報
                    Wx = RSAVI1ICommandUtil.getUint8OfBuff(revertData,10);

                    //座標
                    //緯度
                    dLatitude = RSAVI1ICommandUtil.convertLatMs2AToDouble(revertData, 11);
                    //経度
                    dLongitude = RSAVI1ICommandUtil.convertLonMs2AToDouble(revertData, 15);

                    //Magnetic Deviation
                    MagDeviation = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData,19);

                    //Reserve
                    Reserve = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData,21);

                    //FreqFlg
                    num = RSAVI1ICommandUtil.getUint8OfBuff(revertData,23);
                    // Stored unchanged. Bits 0x20, 0x40 and 0x80 are then copied into Duplexflg,
                    // Lockoutflg and Txflg.
                    FreqFlg = num; //生フラグ
                    //Duplex
                    if ((num & 0x20) == 0) //DUPLEX(0:シンプレックス, 1:デュプレックス)
                    {
                        Duplexflg = 0;
                    } else {
                        Duplexflg = 1;
                    }
                    //LOCKOUT
                    if ((num & 0x40) == 0) //LOCKOUT (0:無効, 1:有効)
                    {
                        Lockoutflg = 0;
                    } else {
                        Lockoutflg = 1;
                    }
                    //TX_DISABLE
                    if ((num & 0x80) == 0) //TX_DISABLE (0:無効, 1:有効)
                    {
                        Txflg = 0;
                    } else {
                        Txflg = 1;
                    }

                    //Waypoint名
                    ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
                    // Name bytes 24 to 35 are turned into text with the platform default charset,
                    // while writing encodes them as UTF-8. rtrim then strips the padding spaces.
                    returnStream.write(revertData, 24, 12);
                    String wptName = returnStream.toString();
                    WaypointName = StringUtil.rtrim(wptName); //空白削除

                    //Waypoint Type
                    WaypointType = RSAVI1ICommandUtil.getUint8OfBuff(revertData,36);

                    // Reached only when the reply has 37 or more bytes.
                    result = 1; //成功
                }
            }
        }
        return result;
    }

    /**
     *	機器に保存されているWaypointと座標情報を比較する
     *	@param lat :緯度
     *  @param lon :経度
     *	@return true/緯度経度が一致 false/一致せず
     */
    public boolean isSamePosWithLat(double lat, double lon) {
        // Compares absolute differences against the tolerances, and a difference equal to the
        // tolerance still counts as a match. For example, a stored 35.0 against 35.0004 differs by
        // about 0.0004, so latitude matches. Longitude is checked only when latitude matches.
        boolean isSamePos = false;

        //座標チェック
        double lat_diff = this.dLatitude - lat;
        if(lat_diff<0)
            lat_diff = -1.0d * lat_diff;
        if(lat_diff > SAME_POSITION_RANGE_LAT) {
            //座標不一致
            isSamePos = false;
        } else {
            double lon_diff = this.dLongitude - lon;
            if(lon_diff<0)
                lon_diff = -1.0d * lon_diff;
            if(lon_diff > SAME_POSITION_RANGE_LON) {
                //座標不一致
                isSamePos = false;
            } else {
                //座標一致
                isSamePos = true;
            }
        }
        return isSamePos;
    }

    /**
     * Waypoint名比較
     * @param strName 比較対象文字列
     * @return true / Waypoint名が一致（双方空文字を含む）
     * 		   false / Waypoint名が一致せず
     */
    public boolean isSameName(String strName){

        // Both strHame and WaypointName must be non-null, or length() throws NullPointerException.
        // The comparison is exact and case-sensitive, with no trimming.
        boolean isSameWptName = false;

        if((strName.length() <= 0) && (this.WaypointName.length() <= 0)) {
            //strName = "" && this.WaypointName = ""
            isSameWptName = true;
        } else if (this.WaypointName.equals(strName)) {
            //WptNameが一致
            isSameWptName = true;
        }

        return isSameWptName;
    }

    /*
     * インスタンス内容をXMLファイルに保存
     *
     * @param parentNode :自分が属する子リストを持っている親のノード
     *  @return true/成功 false/失敗
     */
    @Override
    public boolean saveToXml(UseXmlNode parentNode){
        // Returns false and adds nothing when parentNode is null; otherwise it returns true. Each
        // call appends a new child, so saving twice creates two nodes.
        boolean isSaveSucces = false;
        if (parentNode == null) {
            return isSaveSucces;
        }

        //xmlに記述するシリアルデータ情報
        UseXmlNode myNode = new UseXmlNode();
        myNode.name = CODING_KEY_TRANS_WAY_POINT_INFO;

        //子要素を作成
        myNode.setAttrInteger(CODING_KEY_FIXED_ID, this.FixedId);
        myNode.setAttrInteger(CODING_KEY_CH_NO, this.ChNo);
        myNode.setAttrDouble(CODING_KEY_RX_FREQ, this.RxFreq);
        myNode.setAttrDouble(CODING_KEY_TX_FREQ, this.TxFreq);
        myNode.setAttrShort(CODING_KEY_WX, this.Wx);
        myNode.setAttrDouble(CODING_KEY_D_LATITUDE, this.dLatitude);
        myNode.setAttrDouble(CODING_KEY_D_LONGITUDE, this.dLongitude);
        myNode.setAttrInteger(CODING_KEY_MAG_DEVIATION, this.MagDeviation);
        myNode.setAttrInteger(CODING_KEY_RESERVE, this.Reserve);
        myNode.setAttrShort(CODING_KEY_FREQ_FLAG, this.FreqFlg);
        myNode.setAttrStr(CODING_KEY_WAYPOINT_NAME, this.WaypointName);
        myNode.setAttrShort(CODING_KEY_WAYPOINT_TYPE, this.WaypointType);
        myNode.setAttrShort(CODING_KEY_GROUP_NO, this.GroupNo);
        myNode.setAttrShort(CODING_KEY_TX_FLG, this.Txflg);
        myNode.setAttrShort(CODING_KEY_LOCKOUT_FLG, this.Lockoutflg);
        myNode.setAttrShort(CODING_KEY_DUPLEX_FLG, this.Duplexflg);

        //親ノードにインスタンスのシリアル内容を持ったノードを追加
        parentNode.prepareChilds().add(myNode);

        isSaveSucces = true;

        return isSaveSucces;
    }

    @Override
    public boolean loadFromXml(UseXmlNode currentNode){
        // Accepts only a node named "wptInfo". Any other node returns false and leaves every field
        // untouched.
        boolean isLoadSucces = false;
        if (currentNode == null) {
            return isLoadSucces;
        }

        if ( currentNode.name == null || !currentNode.name.equals(CODING_KEY_TRANS_WAY_POINT_INFO)) {
            return isLoadSucces;
        }

        ReadFplManCore.getCurrentDataVersion();

        // Reads the same 16 attributes that saveToXml writes, so a saved node restores every field
        // except ptime.
        FixedId = currentNode.getAttrInteger(CODING_KEY_FIXED_ID);
        ChNo = currentNode.getAttrInteger(CODING_KEY_CH_NO);
        RxFreq = currentNode.getAttrDouble(CODING_KEY_RX_FREQ);
        TxFreq = currentNode.getAttrDouble(CODING_KEY_TX_FREQ);
        Wx = currentNode.getAttrShort(CODING_KEY_WX);
        dLatitude = currentNode.getAttrDouble(CODING_KEY_D_LATITUDE);
        dLongitude = currentNode.getAttrDouble(CODING_KEY_D_LONGITUDE);
        MagDeviation = currentNode.getAttrInteger(CODING_KEY_MAG_DEVIATION);
        Reserve = currentNode.getAttrInteger(CODING_KEY_RESERVE);
        FreqFlg = currentNode.getAttrShort(CODING_KEY_FREQ_FLAG);
        WaypointName = currentNode.getAttrStr(CODING_KEY_WAYPOINT_NAME);
        WaypointType= currentNode.getAttrShort(CODING_KEY_WAYPOINT_TYPE);
        GroupNo = currentNode.getAttrShort(CODING_KEY_GROUP_NO);
        Txflg = currentNode.getAttrShort(CODING_KEY_TX_FLG);
        Lockoutflg = currentNode.getAttrShort(CODING_KEY_LOCKOUT_FLG);
        Duplexflg = currentNode.getAttrShort(CODING_KEY_DUPLEX_FLG);

        isLoadSucces = true;

        return isLoadSucces;
    }

}
