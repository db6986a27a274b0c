/*
 * Packs and unpacks the binary fields exchanged with a device over CI-V. It covers unsigned reads
 * from byte buffers, a one-byte additive checksum placed after escaped payloads when sending and
 * checked after unescaping when receiving, and a four-byte latitude/longitude record. Sending and
 * receiving both seed the checksum from the first byte of the radio and application addresses held
 * by CommSettingManager, so the two sides agree only with matching settings. Magnetic deviation
 * travels as one int holding angle*256 plus a direction letter code, which the string, validity
 * and packing helpers split and rebuild. All members are static and no mutable state is kept.
 */
package co.jp.brisarix.rsavi1i.util;

import co.jp.brisarix.library.communication.CommSettingManager;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.io.ByteArrayOutputStream;

public class RSAVI1ICommandUtil {

    // tag
    private static final String TAG = "RSAVI1ICommandUtil";

    // MS-2A用緯度経度長
    public static final byte MS2A_LAT_LON_POS_DO = 0;
    /**
     * Together with offset 0 for degrees, these give the record layout: minute count high byte,
     * minute count low byte, then the ASCII direction letter.
     */
    public static final byte MS2A_LAT_LON_POS_FUN_1 = 1;
    public static final byte MS2A_LAT_LON_POS_FUN_2 = 2;
    public static final byte MS2A_LAT_LON_POS_DIRECTION = 3;
    /**
     * The decoders read the direction byte as US-ASCII and compare it against exactly these
     * one-letter strings.
     */
    public static final String MS2A_LAT_LON_DIR_NORTH = "N";
    public static final String MS2A_LAT_LON_DIR_SOUTH = "S";
    public static final String MS2A_LAT_LON_DIR_EAST = "E";
    public static final String MS2A_LAT_LON_DIR_WEST = "W";
    public static final byte MS2A_LAT_LON_SIZE = 4;


    public static short getUint8OfBuff(final byte[] buff, final int pos) {
        // Javaのbyteは符号付きのため、8bit符号なしの値(0-255)に変換する
        // 範囲外の指定時は-1を返す
        short data = -1;
        if (buff != null && buff.length>pos && pos >= 0) {
            data = (short) buff[pos];
            // For example, byte 0xF0 reads as -16 and the +256 step turns it into 240.
            data = data < 0 ? (short) (data + 256) : data;
        }
        return data;
    }

    /**
     * Treats pos as the high byte and pos+1 as the low byte, so 0x01,0x2C gives 1*256+44 = 300. It
     * returns -1 if the buffer is null or either byte lies outside it.
     */
    public static int getUint16BigEndianOfBuff(final byte[] buff, final int pos){

        int data = -1;
        if (buff != null && buff.length>pos+1 && pos >= 0) {
            int data_upper = getUint8OfBuff(buff, pos);
            int data_lower = getUint8OfBuff(buff, pos + 1);
            data = (data_upper*256) + data_lower;
        }

        return data;
    }

    /**
     * チェックサム算出＆データエスケープ実施
     *
     * @param listPushData 送信データ
     * @param listData 送信コマンド
     * @param listData_length 送信コマンド長
     * @return CI-V送信用データ（エスケープ実施後の配列）
     */
    public static byte[] calcChkSumAndEscapeData(byte[] listPushData, byte[] listData, int listData_length) {

        // Only the payload and the length value are checked. listData must still be non-null
        // because its bytes are summed below, and the loop runs over listData.length, not
        // listData_length.
        if ((listPushData == null) || ((listPushData != null) && (listPushData.length <= 0)) || listData_length <= 0) return null;

        // エスケープ処理
        byte[] listEscapeData = BinaryUtil.slowdataBinaryExtends(listPushData);
        // The checksum is taken over the escaped payload, so escaping must come before summing;
        // those same escaped bytes form the output.
        if ((listEscapeData == null) || ((listEscapeData != null) && (listEscapeData.length <= 0))) return null;
        final int stPushDataSize = listEscapeData.length;

        // チェックサム算出
        byte chkSum = 0x00;

        // The checksum is seeded with the first byte of each address, so both arrays must hold at
        // least one byte.
        byte[] byte_Radio = CommSettingManager.getInstance().getCIVradioAddressByte();
        byte[] byte_App = CommSettingManager.getInstance().getCIVapplicationAddressByte();
        // Byte additions wrap modulo 256, so 0xF0 + 0x20 leaves 0x10 and the sum stays one byte
        // without masking.
        chkSum += byte_Radio[0];
        chkSum += byte_App[0];

        // コマンドより算出
        for (int i = 0; i < listData.length; i++) {
            // Command bytes count toward the checksum but are not part of the returned array.
            chkSum += listData[i];
        }

        // 送信データより算出
        for (int stdata_pos = 0; stdata_pos < listEscapeData.length; stdata_pos++) {
            chkSum += listEscapeData[stdata_pos];
        }

        // チェックサムのエスケープ
        byte[] temp_chkSum = new byte[1];
        // The checksum byte goes through the same escaping, so it may take more than one byte in
        // the output.
        temp_chkSum[0] = chkSum;
        byte[] tchkSum = BinaryUtil.slowdataBinaryExtends(temp_chkSum);

        // チェックサムとデータを連結
        ByteArrayOutputStream mStreamData = new ByteArrayOutputStream();
        // Output order is the escaped payload first, then the escaped checksum.
        for (int i = 0; i < stPushDataSize; i++){
            mStreamData.write(listEscapeData[i]);
        }
        for (int i = 0; i < tchkSum.length; i++){
            mStreamData.write(tchkSum[i]);
        }

        byte[] bdata = mStreamData.toByteArray();

        return bdata;
    }

    /**
     * チェックサム算出＆データ逆エスケープ(簡易計算)
     *
     * @param receivedData 受信データ
     * @return 受信データ（逆エスケープ実施後の配列）
     */
    public static byte[] checkAndReverseReceiveData(byte[] receivedData) {


        // １：エラーチェック
        if ((receivedData == null) || ((receivedData != null) && (receivedData.length <= 0))) return null;

        byte[] listData;
        int receivedData_length = receivedData.length;
        int recivedData_newlength;

        // ２：逆エスケープ処理
        listData = BinaryUtil.slowdataBinaryReverse(receivedData);
        // Payload and trailing checksum are unescaped in one pass. Unescaping should not lengthen
        // data, so a longer result is rejected below as malformed.
        recivedData_newlength = (listData == null) ? 0 : listData.length;

        // ２．５エラーチェック
        if ((listData == null) || ((listData != null) && (recivedData_newlength <= 0)) || (recivedData_newlength > receivedData_length)) return null;

        // ３：受信チェックサムデータ取得

        int rcvChkSumSize = 1;
        short rcv_chksum;
        // The last unescaped byte is the received checksum, widened to 0..255 the same way as
        // getUint8OfBuff.
        if(listData[recivedData_newlength-1]<0){
            rcv_chksum = (short)((short)listData[recivedData_newlength-1] + 256);
        }else{
            rcv_chksum = (short)listData[recivedData_newlength-1];
        }

        // A checksum of 250 or more is taken to occupy two raw bytes of the escaped input, so
        // summing stops two bytes short instead of one. For example, with 20 raw bytes only bytes
        // 0..17 are summed.
        if(rcv_chksum >= 250){
            rcvChkSumSize++;
        }

        // ４：チェックサム算出
        byte calc_chksum = 0;

        // Seeded exactly as in calcChkSumAndEscapeData, so the sender and receiver agree only when
        // the address settings match.
        byte[] byte_Radio = CommSettingManager.getInstance().getCIVradioAddressByte();
        byte[] byte_App = CommSettingManager.getInstance().getCIVapplicationAddressByte();
        calc_chksum += byte_Radio[0];
        calc_chksum += byte_App[0];

        // Sums the raw, still-escaped received bytes, mirroring the sender, which summed escaped
        // payload bytes.
        int payload_and_chksumtarget_size = receivedData_length - rcvChkSumSize;
        for(int i=0;i<(payload_and_chksumtarget_size);i++){
            calc_chksum += receivedData[i];
        }

        short calc_chksum_extended;
        // Widening the wrapped sum to 0..255 lets it match rcv_chksum. Comparing the signed byte
        // would fail for any sum of 128 or more.
        if(calc_chksum < 0) {
            calc_chksum_extended = (short) ((short) calc_chksum + 256);
        }
        else{
            calc_chksum_extended = (short)calc_chksum;
        }

        // On a mismatch the error is logged and null is returned. On success the returned data
        // still ends with the unescaped checksum byte.
        if(rcv_chksum != calc_chksum_extended) {
            // チェックサム不一致
            CommonLogging.logger(1, TAG, String.format("CheckSum ERROR rcv:%X / calc:%X)", rcv_chksum, calc_chksum_extended));
            listData = null;
        }

        return listData;
    }


    /**
     * ＜Double -> MS-2A形式変換＞
     */
    public static byte[] convertLatDoubleToMs2A(final double dec_lat) {
        // Example: 35.5 gives degrees 35 and a minute count of 0.5*60*1000 = 30000, stored as 117
        // (30000/256) and 48 (30000%256) with direction N.
        short DO = 0;
        double FUN = 0.0;
        int FUN_16 = 0;
        byte[] ms2a_lat = new byte[MS2A_LAT_LON_SIZE];

        try {
            // Written as !(x >= 0), so NaN takes the south branch just like a negative value.
            // Negatives are mirrored to positive, and only the letter carries the sign.
            if(!(dec_lat >= 0)){
                // getBytes with a charset name declares UnsupportedEncodingException, hence the
                // try block and the null return on failure.
                byte[] byte_dir = MS2A_LAT_LON_DIR_SOUTH.getBytes("US-ASCII");
                ms2a_lat[MS2A_LAT_LON_POS_DIRECTION] = byte_dir[0];
                DO =  (short)(dec_lat * (-1));
                FUN = ((dec_lat * (-1)) -( byte )DO) * 60.0 * 1000.0;
            }else{
                byte[] byte_dir = MS2A_LAT_LON_DIR_NORTH.getBytes("US-ASCII");
                ms2a_lat[MS2A_LAT_LON_POS_DIRECTION] = byte_dir[0];
                DO = (short)dec_lat;
                FUN = (dec_lat-(byte)DO)*60.0*1000.0;
            }
            ms2a_lat[MS2A_LAT_LON_POS_DO] = (byte)DO;

        } catch (Exception e) {
            return null;
        }

        FUN_16 = (int)FUN;
        // Rounds the fraction half up, so 29999.5 becomes 30000. The result is at most 60000,
        // which fits the 16-bit field.
        if((FUN - FUN_16) >= 0.5){
            FUN_16++;
        }

        ms2a_lat[MS2A_LAT_LON_POS_FUN_1] = (byte)(FUN_16/256);
        ms2a_lat[MS2A_LAT_LON_POS_FUN_2] = (byte)(FUN_16%256);

        return ms2a_lat;

    }

    /**
     * <MS-2A形式 -> Double変換>　簡易チェック
     * 変換できない場合は無効値(1000.0)を返す
     */
    public static double convertLatMs2AToDouble(final byte[] recv_array, final int start_pos){

        try {
            // チェック
            if ((recv_array == null) || ((recv_array != null) && (recv_array.length < (start_pos + MS2A_LAT_LON_SIZE)))) {
                return RSAVI1ADefine.N_INVALID_LAT_LON;
            }

            // 変換
            int DO = 0;

            int FUN_16 = 0;
            double  FUN_DOUBLE = 0.0;
            double  dec_lat = 0.0;
            short [] short_data = new short[MS2A_LAT_LON_SIZE];

            int seek_pos = start_pos + MS2A_LAT_LON_SIZE;
            for (int pos = start_pos; pos < seek_pos; pos++){
                // Each byte is widened to unsigned, so degree and minute bytes above 127 decode
                // correctly.
                short_data[pos-start_pos] = recv_array[pos] < 0 ? (short) ((short) recv_array[pos] + 256) : (short) recv_array[pos];
            }

            DO = short_data[MS2A_LAT_LON_POS_DO];
            FUN_16 = short_data[MS2A_LAT_LON_POS_FUN_1]*256+short_data[MS2A_LAT_LON_POS_FUN_2];
            // Reverses the encoder: bytes 35, 117, 48, N give 35 + 30000/1000/60 = 35.5.
            FUN_DOUBLE = (double)FUN_16/1000.0/60.0;
            dec_lat = ((double)DO + FUN_DOUBLE);

            byte[] byte_dir = {recv_array[start_pos+MS2A_LAT_LON_POS_DIRECTION]};
            String strDir = new String(byte_dir, "US-ASCII");

            // Any direction byte other than N or S makes the whole result invalid, even when
            // degrees and minutes were readable.
            switch (strDir) {
                case MS2A_LAT_LON_DIR_NORTH:
                    break;
                case MS2A_LAT_LON_DIR_SOUTH:
                    dec_lat = dec_lat * (-1);
                    break;
                default:
                    dec_lat = RSAVI1ADefine.N_INVALID_LAT_LON;
                    break;

            }
            return dec_lat;

        } catch (Exception e) {
            // Any exception is printed and then falls through to the invalid value.
            e.printStackTrace();
        }
        return RSAVI1ADefine.N_INVALID_LAT_LON;
    }

    /**
     * ＜Double -> MS-2A形式変換＞
     */
    public static byte[] convertLonDoubleToMs2A(final double dec_lon) {

        short DO = 0;
        double FUN = 0.0;
        int FUN_16 = 0;
        byte[] ms2a_lon = new byte[MS2A_LAT_LON_SIZE];

        try {
            // Same scheme as latitude, with W for negative or NaN and E otherwise. For example,
            // -139.75 gives W, degrees 139 and minute count 45000, stored as 175 and 200.
            if(!(dec_lon >= 0)){
                byte[] byte_dir = MS2A_LAT_LON_DIR_WEST.getBytes("US-ASCII");
                ms2a_lon[MS2A_LAT_LON_POS_DIRECTION] = byte_dir[0];
                DO =  (short)(dec_lon * (-1));
                FUN = ((dec_lon * (-1)) -( short )DO) * 60.0 * 1000.0;
            }else{
                byte[] byte_dir = MS2A_LAT_LON_DIR_EAST.getBytes("US-ASCII");
                ms2a_lon[MS2A_LAT_LON_POS_DIRECTION] = byte_dir[0];
                DO = (short)dec_lon;
                FUN = (dec_lon-DO)*60.0*1000.0;
            }
            // Degrees above 127 wrap to a negative byte here (180 becomes -76), but the decoder's
            // unsigned read restores 180.
            ms2a_lon[MS2A_LAT_LON_POS_DO] = (byte)DO;
        } catch (Exception e) {
            return null;
        }
        FUN_16 = (int)FUN;
        if((FUN - FUN_16) >= 0.5){
            FUN_16++;
        }

        ms2a_lon[MS2A_LAT_LON_POS_FUN_1] = (byte)(FUN_16/256);
        ms2a_lon[MS2A_LAT_LON_POS_FUN_2] = (byte)(FUN_16%256);

        return ms2a_lon;

    }

    /**
     * <MS-2A形式 -> Double変換>　簡易チェック
     * 変換できない場合は無効値(1000.0)を返す
     */
    public static double convertLonMs2AToDouble(final byte[] recv_array, final int start_pos){
        // チェック

        try {

            // Same length rule and unsigned decoding as the latitude decoder; only the accepted
            // letters, E and W, differ.
            if ((recv_array == null) || ((recv_array != null) && (recv_array.length < (start_pos + MS2A_LAT_LON_SIZE)))) {
                return RSAVI1ADefine.N_INVALID_LAT_LON;
            }

            // 変換
            int DO = 0;

            int FUN_16 = 0;
            double  FUN_DOUBLE = 0.0;
            double  dec_lon = 0.0;
            short [] short_data = new short[MS2A_LAT_LON_SIZE];

            int seek_pos = start_pos + MS2A_LAT_LON_SIZE;
            for (int pos = start_pos; pos < seek_pos; pos++){
                short_data[pos-start_pos] = recv_array[pos] < 0 ? (short) ((short) recv_array[pos] + 256) : (short) recv_array[pos];
            }

            DO = short_data[MS2A_LAT_LON_POS_DO];
            FUN_16 = short_data[MS2A_LAT_LON_POS_FUN_1]*256+short_data[MS2A_LAT_LON_POS_FUN_2];
            FUN_DOUBLE = (double)FUN_16/1000.0/60.0;
            dec_lon = ((double)DO + FUN_DOUBLE);

            byte[] byte_dir = {recv_array[start_pos+MS2A_LAT_LON_POS_DIRECTION]};
            String strDir = new String(byte_dir, "US-ASCII");

            switch (strDir) {
                case MS2A_LAT_LON_DIR_EAST:
                    break;
                case MS2A_LAT_LON_DIR_WEST:
                    dec_lon = dec_lon * (-1);
                    break;
                default:
                    dec_lon = RSAVI1ADefine.N_INVALID_LAT_LON;
                    break;

            }
            return dec_lon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return RSAVI1ADefine.N_INVALID_LAT_LON;


    }

    /**
     * 文字列形式に変換
     * @param magDevVal
     * @return
     */
    public static String convertMagDevValue2Str(final int magDevVal) {

        String returnStr = "";

        // Splits the packed value: 1861 gives angle 7 and direction code 69 ('E'). A negative
        // input leaves a remainder of zero or less, which matches neither letter, so the result is
        // empty.
        short magDevAngleVal = (short)(magDevVal/256);
        short magDevDirVal = (short)(magDevVal%256);

        returnStr = convertMagDevValue2StrWithAngleVal(magDevAngleVal, magDevDirVal);
        return returnStr;
    }

    /**
     * 実装部分を共通化のため分割（文字列形式に変換）
     * @param magDevAngleVal
     * @param magDevDirVal
     * @return
     */
    public static String convertMagDevValue2StrWithAngleVal(final short magDevAngleVal, final short magDevDirVal) {

        // Only the codes for 'E' and 'W' produce text. The angle is printed as a whole number with
        // a degree sign and a suffix taken from resources.
        String returnStr = "";

        // 磁気補正値の種類振り分け処理
        if ((magDevDirVal == (short) 'E')) {
            returnStr = String.format("%d°%s",
                    magDevAngleVal,
                    ApplicationUtil.getResString(R.string.item_suffix_mag_dir_east)
            );
        }
        else if (magDevDirVal == (short) 'W') {
            returnStr = String.format("%d°%s",
                    magDevAngleVal,
                    ApplicationUtil.getResString(R.string.item_suffix_mag_dir_west)
            );
        }
        else {
            returnStr = "";
        }

        return returnStr;
    }

    /**
     * 角度値より文字列形式に変換する処理を共通化
     * @return
     */
    public static String convertAngleValue2StrWithAngleVal(final int angleVal) {

        // Plain concatenation, so 45 becomes 45°; this method checks no range.
        String returnStr = "";

        // 角度毎の表記に変換
        returnStr = angleVal + "°";

        return returnStr;
    }

    /**
     * 値チェック
     */
    public static Boolean isValidMagDevValue(final int magDevVal) {

        Boolean return_value = false;
        // Same split as convertMagDevValue2Str. Only the upper limit is tested, because a matching
        // direction code implies a non-negative input and so a non-negative angle.
        short magDevAngleVal = (short)(magDevVal/256);
        short magDevDirVal = (short)(magDevVal%256);

        if ((magDevDirVal == (short) 'E') || (magDevDirVal == (short) 'W')) {

            int valueRangeMax = RSAVI1ADefine.N_MAX_VAL_MAGNETIC_DEV;

            if (magDevAngleVal <= valueRangeMax) {        // 0-50まで設定可能（小数点はなし）
                return_value = true;
            }

        }

        return return_value;
    }

    /**
     * 角度値フォーマットチェック処理
     * @param angle
     * @return
     */
    public static Boolean isValidAngleValue(final short angle, Boolean isAllowFFFF) {

        // isAllowFFFF is unboxed for the comparison below, so it must not be null.
        Boolean isCanUse = false;

        // 値が使用可能な範囲にあるかどうか

        //FFFFが許容可能な場合はFFFFは有効値となる。
        if(isAllowFFFF == true
                &&(angle == (short)0xFFFF)){
            // (short)0xFFFF equals -1. It is accepted only with the flag; otherwise the range test
            // rejects it like any negative value.
            isCanUse = true;
            return isCanUse;
        }

        if (angle < 0 || angle >= 360) {
            isCanUse = false;
        } else {
            isCanUse = true;
        }

        return isCanUse;
    }

    /**
     * Inverse of the split in convertMagDevValue2Str: angle 7 with 'E' (69) packs to 7*256+69 =
     * 1861. No range or letter check is made.
     */
    public static int makeMagDevValueByAngle(final short angle, final short dirAscii) {

        int               returnValue;

        returnValue=(angle*256)+dirAscii;
        return returnValue;
    }

}
