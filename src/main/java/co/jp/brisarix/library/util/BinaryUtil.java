/*
 * Static byte helpers for a serial command protocol: hex text conversion and dumps, two checksum
 * forms, XON/XOFF stripping, decimal-to-BCD packing, and two reversible escaping schemes.
 * binaryExtends and binaryReverse are one pair: the first replaces each byte of CMD_PROHIBITION
 * with ESC plus a substitute byte, and the second undoes it. slowdataBinaryExtends and
 * slowdataBinaryReverse are the other pair, escaping 0xFA to 0xFF with
 * CommonConstant.CIV_ESCAPE_BYTE. The escaping methods catch every exception, log it with the
 * input dumped by byteArray162String, and return null, so callers must check for null. The only
 * shared state is the static ESC byte and the prohibition table.
 */
package co.jp.brisarix.library.util;

import co.jp.brisarix.library.constant.CommonConstant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class BinaryUtil {

    /**
     * Log tag passed to CommonLogging by the escaping methods when they fail.
     */
    private static final String TAG = "co.jp.brisarix.rs_ms1a.util.BinaryUtil";

    /** 送信制限文字 ESC */
    private static byte ESC = (byte) 0xEF;

    /** 送信制限文字リスト */
    private static byte CMD_PROHIBITION[] = new byte[]{
            (byte)0xef, (byte)0x00, (byte)0x11, (byte)0x13,
            (byte)0xfe, (byte)0xe7, (byte)0x1a, (byte)0xfd,
            (byte)0xff, (byte)0x24, (byte)0x0d, (byte)0x2c
    };

    /**
     * 16進数で示された文字列(半角)を
     * バイト型に変換する
     *
     * @param strHex    Hex文字列(半角英数字)
     * @return          byte変数
     */
    public static byte convertString2Hex(String strHex) {
        // Throws NumberFormatException for non-hex text; values 0x80 to 0xFF wrap to negative
        // bytes, so "ff" gives -1.
        return (byte) Integer.parseInt(strHex, 16);
    }

    /**
     * byte値を16進数の文字列に変換する
     *
     * @param hex       16進数で表す値
     * @return          変換後文字列
     */
    public static String convertHex2String(byte hex) {
        // Masking drops sign extension so 0xFF prints as "ff" rather than "ffffffff"; there is no
        // zero padding, so 0x05 gives "5".
        int iHex = hex & 0xFF;
        return Integer.toHexString(iHex);
    }

    /**
     * True only when src equals, in the same order and length, the two ASCII digits that
     * getStatusCheckSum computes.
     */
    public static boolean checkStatusCheckSum(byte[] src, ArrayList<byte[]> target) {
        byte[] result = getStatusCheckSum(target);
        return Arrays.equals(result, src);
    }

    public static byte[] getStatusCheckSum(ArrayList<byte[]> target) {

        // Sums every byte of every array as signed values, so 0x80 adds -128; a null element
        // throws NullPointerException here, unlike in getDataCheckSum.
        int sum = 0;
        for(int i = 0; i < target.size(); i++) {
            byte[] tmp = target.get(i);
            for(int j = 0; j < tmp.length; j++) {
                sum = sum + tmp[j];
            }
        }
        // Bits 4 to 7 of the sum become the first character and bits 0 to 3 the second, and higher
        // bits are discarded. Example: bytes 0x12 and 0x34 sum to 0x46, giving '4' (0x34) and '6'
        // (0x36).
        byte up = (byte)((byte)(sum >> 4) & 0x0F);
        byte dn = (byte)(sum & 0x0F);

        byte t1 = change(up);
        byte t2 = change(dn);

        byte[] check_sum_cs = {t1,t2};

        return check_sum_cs;
    }

    /**
     * Compares the one-byte result of getDataCheckSum with src; if a target element is null the
     * result is null, and this returns true only when src is also null.
     */
    public static boolean checkDataCheckSum(byte[] src, ArrayList<byte[]> target) {
        byte[] result = getDataCheckSum(target);
        return Arrays.equals(result, src);
    }

    public static byte[] getDataCheckSum(ArrayList<byte[]> target) {

        int sum = 0;
        for(int i = 0; i < target.size(); i++) {
            byte[] tmp = target.get(i);
            // A null chunk aborts the whole sum and yields null rather than a checksum.
            if(tmp == null) {
                return null;
            }
            for(int j = 0; j < tmp.length; j++) {
                sum = sum + tmp[j];
            }
        }

        // Keeps the low 8 bits, the same as an unsigned sum mod 256: 0xF0 plus 0x20 is 0x110,
        // which gives 0x10.
        byte data = (byte) (sum & 0xFF);
        byte[] check_sum_cs = {data};

        return check_sum_cs;
    }

    /**
     * Maps one nibble to an uppercase ASCII hex digit: 0 to 9 add 0x30, and 10 to 15 add 0x37, so
     * 0x0B becomes 'B' (0x42); any other input returns 0.
     */
    public static byte change(byte x){

        byte answer = 0;
        int n = x & 0xFF;

        if (0 <= n && n <= 9) {
            answer = (byte)(x + 0x30);
        }
        else if (10 <= n && n <= 15) {
            answer = (byte)(x + 0x37);
        }

        return answer;

    }

    /**
     * バイト配列の値を半角スペースで区切って
     * 16進数の文字列を出力
     *
     * @param iArray    バイト型配列
     * @return          文字列
     */
    public static String byteArray162String(byte[] iArray) {
        // Each byte is written as two lowercase hex digits plus a trailing space, so {0x0A, 0xFF}
        // gives "0a ff "; null gives a single space and an empty array gives an empty string.
        StringBuilder oStrBld = new StringBuilder();
        if (iArray == null) {
            return " ";
        }
        for (int i = 0; i < iArray.length; i++) {
            if (Integer.toHexString((iArray[i] & 0xFF)).length() == 1) {
                oStrBld.append("0");
            }
            oStrBld.append(Integer.toHexString((iArray[i] & 0xFF)));
            oStrBld.append(" ");
        }
        return oStrBld.toString();
    }

    /**
     * バイト配列を16進に変換し、文字列に変換する
     *
     * @param iArray    バイト型配列
     */
    public static String byteArrayHexToString(byte[] iArray) {
        // Same formatting as byteArray162String without separators: {0x0A, 0xFF} gives "0aff", and
        // null still gives a single space.
        StringBuilder oStrBld = new StringBuilder();
        if (iArray == null) {
            return " ";
        }
        for (int i = 0; i < iArray.length; i++) {
            if (Integer.toHexString((iArray[i] & 0xFF)).length() == 1) {
                oStrBld.append("0");
            }
            oStrBld.append(Integer.toHexString((iArray[i] & 0xFF)));
        }
        return oStrBld.toString();
    }

    /**
     * XON / XOFF を削除する
     *
     * @param iArray    バイト型配列
     */
    public static byte[] cleanXonXoff(byte[] iArray) {

        // Copies every byte except 0x11 (DC1, XON) and 0x13 (DC3, XOFF) in order, then trims to
        // the kept count; a null input throws NullPointerException.
        byte[] tmpArray = new byte[iArray.length];
        int cnt = 0;

        for(int i = 0; i < iArray.length; i++) {
            if( (iArray[i] != 0x11) && (iArray[i] != 0x13) ) {
                tmpArray[cnt] = iArray[i];
                cnt++;
            }
        }
        byte[] oArray = Arrays.copyOfRange(tmpArray, 0, cnt);

        return oArray;
    }

    /**
     * Returns the first index from s to e inclusive that holds key, or -1; e must be below
     * iArray.length or the scan throws ArrayIndexOutOfBoundsException before reaching it, and s
     * greater than e returns -1 at once.
     */
    public static int bytesearch(byte iArray[], int s, int e, byte key) {

        int oInt = -1;

        for (int i = s; i <= e; i++) {
            if (iArray[i] == key) {
                oInt = i;
                break;
            }
        }
        return oInt;
    }

    public static byte[] convertInt2Byte(int arrayLength, int ival) {
        ByteBuffer byteBuf = ByteBuffer.allocate(arrayLength);
        // Packs ival as BCD: it is printed in decimal, zero-padded to two digits per byte, and
        // each digit pair is read back as hex. Example: length 2 and 1234 give "1234", then 0x12,
        // 0x34. If ival has more digits than fit, only the leading ones are used, so length 1 and
        // 123 give 0x12.
        String MyVal = String.format(Locale.JAPAN,"%0" + arrayLength*2 + "d", ival);
        for( int i = 0; i< arrayLength; i++){
            byteBuf.put(convertString2Hex(MyVal.substring(i*2,(i*2)+2)));
        }

        return byteBuf.array();
    }


    public static byte[] slowdataBinaryExtends(byte[] iByte) {

        ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
        byte[] oByte = null;

        try {
            for (int i=0; i<iByte.length; i++) {

                // Only bytes with high nibble 0xF need checking; the signed comparison then
                // selects 0xFA to 0xFF, since (byte)0xFA is -6 and those bytes run from -6 to -1.
                if ((iByte[i] & 0xF0) == 0xF0) {    //スロトデータエリア
                    // スロトデータ(0xFA-0xFF) を エスケープする
                    if (iByte[i] >= (byte)0xFA) {
                        // The escape bytes are followed by the low nibble alone, so 0xFD is sent
                        // as the escape then 0x0D; bytes 0xF0 to 0xF9 pass through unchanged.
                        returnStream.write(CommonConstant.CIV_ESCAPE_BYTE);
                        returnStream.write(iByte[i] & 0x0F);

                    } else {
                        returnStream.write(iByte[i]);
                    }
                } else {    //スロトデータエリア以外
                    returnStream.write(iByte[i]);
                }
            }

            // The copy is taken before reset, so clearing the stream afterwards does not affect
            // the returned array.
            oByte = returnStream.toByteArray();
            returnStream.flush();
            returnStream.reset();
        } catch (Exception e) {
            CommonLogging.logger(0, TAG, "CI-Vコマンドのエスケープ処理に失敗しました");
            CommonLogging.logger(0, "iByte:", byteArray162String(iByte));
            CommonLogging.logger(e);
            oByte = null;
        }

        return oByte;
    }

    public static byte[] slowdataBinaryReverse(byte[] iByte) {

        ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
        byte[] oByte = null;

        try {
            for(int i=0; i<iByte.length; i++) {

                // Only the first byte of CommonConstant.CIV_ESCAPE_BYTE is matched here. It is
                // decoded only when followed by 0x0A to 0x0F, which is restored with the high
                // nibble set: escape then 0x0D gives 0xFD and consumes both bytes. A trailing
                // escape, or one followed by any other value, is copied as is, and the next byte
                // is handled on its own.
                if (iByte[i] == CommonConstant.CIV_ESCAPE_BYTE[0]) {
                    // エスケープバイトの場合
                    if (i == (iByte.length - 1)) {
                        // 最後のバイトの場合
                        returnStream.write(iByte[i]);
                    } else {
                        // 次のバイトがエスケープされた値でない場合はそのまま出力
                        if ((iByte[i + 1] & 0xF0) != 0x00) {
                            returnStream.write(iByte[i]);
                        } else {

                            if (iByte[i + 1] < 0x0A) {
                                returnStream.write(iByte[i]);
                            } else {
                                // エスケープバイトを削除して元の値に戻す
                                returnStream.write(iByte[i + 1] | 0xf0);
                                // Skips the consumed nibble byte so it is not copied a second
                                // time.
                                i++;
                            }
                        }
                    }
                } else {
                    returnStream.write(iByte[i]);
                }
            }
            oByte = returnStream.toByteArray();
            returnStream.flush();
            returnStream.reset();
        } catch (Exception e) {
            CommonLogging.logger(0, TAG, "CI-Vコマンドのエスケープ復元処理に失敗しました");
            CommonLogging.logger(0, "iByte:", byteArray162String(iByte));
            CommonLogging.logger(e);
            oByte = null;
        }

        return oByte;
    }

    public static byte[] binaryExtends(byte[] src) {

        // Stays -1 when no table entry matches the current byte; it must be reset after each
        // escape or the next plain byte would be escaped again.
        int index = -1;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnArray;

        try{
            for(int i=0; i<src.length; i++) {

                // エスケープする値(送信禁止文字)が存在するか確認
                for(int j=0; j<CMD_PROHIBITION.length; j++) {
                    if(src[i] == CMD_PROHIBITION[j]) {
                        index = j;
                    }
                }

                if(index == -1) {
                    // 送信禁止文字ではない場合
                    out.write(src[i]);
                } else {
                    // エスケープ処理
                    if(CMD_PROHIBITION[index] == (byte)0xef) { // ESC
                        // Each branch writes ESC and then the prohibited byte XOR 0x80, so 0xEF
                        // becomes EF 6F and 0x00 becomes EF 80; write(int) keeps the low 8 bits,
                        // so the negative ESC is still sent as 0xEF.
                        out.write(ESC);
                        out.write((byte)0x6f);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x00) {  // NUL
                        out.write(ESC);
                        out.write((byte)0x80);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x11) {    // DC1
                        out.write(ESC);
                        out.write((byte)0x91);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x13) {   // DC3
                        out.write(ESC);
                        out.write((byte)0x93);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0xfe) {
                        out.write(ESC);
                        out.write((byte)0x7e);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0xe7) {
                        out.write(ESC);
                        out.write((byte)0x67);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x1a) { // SUB
                        out.write(ESC);
                        out.write((byte)0x9a);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0xfd) {
                        out.write(ESC);
                        out.write((byte)0x7d);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0xff) {
                        out.write(ESC);
                        out.write((byte)0x7f);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x24) { // $
                        out.write(ESC);
                        out.write((byte)0xa4);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x0d) { // CR
                        out.write(ESC);
                        out.write((byte)0x8d);
                    }
                    else if(CMD_PROHIBITION[index] == (byte)0x2c) { // コンマ
                        out.write(ESC);
                        out.write((byte)0xac);
                    }
                    index = -1;
                }
            }
            // A null src reaches the outer catch, so it yields null rather than an empty array.
            returnArray = out.toByteArray();
            try {
                out.flush();
                out.reset();
            } catch (IOException e) {
                CommonLogging.logger(0, TAG, "送信禁止文字のエスケープに失敗しました");
                CommonLogging.logger(0, TAG, byteArray162String(src));
                CommonLogging.logger(e);
                returnArray = null;
            }
        } catch(Exception e) {
            CommonLogging.logger(0, TAG, "送信禁止文字のエスケープに失敗しました");
            CommonLogging.logger(0,TAG, byteArray162String(src));
            CommonLogging.logger(e);
            returnArray = null;
        }

        return returnArray;
    }

    public static byte[] binaryReverse(byte[] src) {

        int index = -1;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] returnArray;

        try {

            for (int i = 0; i < src.length; i++) {

                // Every ESC starts a pair whose second byte is looked up in the inverse of the
                // binaryExtends table, so EF 8D gives 0x0D; the i++ below then skips that second
                // byte.
                if (src[i] == ESC) {
                    index = i;
                }

                if (index == -1) {
                    out.write(src[i]);
                } else {

                    // An ESC as the last byte has no substitute to decode, so the whole input is
                    // rejected with null instead of a partial result.
                    if(index + 1 >= src.length){
                        CommonLogging.logger(0, TAG, "復元元データが不正です");
                        CommonLogging.logger(0, TAG, byteArray162String(src));
                        return null;
                    }

                    if (src[index + 1] == (byte) 0x6f) { // ESC
                        out.write((byte) 0xef);
                    } else if (src[index + 1] == (byte) 0x80) {  // NUL
                        out.write((byte) 0x00);
                    } else if (src[index + 1] == (byte) 0x91) {    // DC1
                        out.write((byte) 0x11);
                    } else if (src[index + 1] == (byte) 0x93) {   //DC3
                        out.write((byte) 0x13);
                    } else if (src[index + 1] == (byte) 0x7e) {
                        out.write((byte) 0xfe);
                    } else if (src[index + 1] == (byte) 0x67) {
                        out.write((byte) 0xe7);
                    } else if (src[index + 1] == (byte) 0x9a) { // SUB
                        out.write((byte) 0x1a);
                    } else if (src[index + 1] == (byte) 0x7d) {
                        out.write((byte) 0xfd);
                    } else if (src[index + 1] == (byte) 0x7f) {
                        out.write((byte) 0xff);
                    } else if (src[index + 1] == (byte) 0xa4) { // $
                        out.write((byte) 0x24);
                    } else if (src[index + 1] == (byte) 0x8d) { // CR
                        out.write((byte) 0x0d);
                    } else if (src[index + 1] == (byte) 0xac) { // コンマ
                        out.write((byte) 0x2c);
                    }
                    // A byte after ESC that matches no branch writes nothing, so both bytes are
                    // dropped from the output without error.
                    i++;
                    index = -1;
                }
            }
            returnArray = out.toByteArray();
            try {
                out.flush();
                out.reset();
            } catch (IOException e) {
                CommonLogging.logger(0, TAG, "送信禁止文字の復元に失敗しました");
                CommonLogging.logger(0, TAG, byteArray162String(src));
                CommonLogging.logger(e);
                returnArray =  null;
            }
        } catch(Exception e) {
            CommonLogging.logger(0, TAG, "送信禁止文字の復元に失敗しました");
            CommonLogging.logger(0,TAG, byteArray162String(src));
            CommonLogging.logger(e);
            returnArray = null;
        }
        return returnArray;
    }
}
