/*
 * Sends radio commands through the Bluetooth service when the connection setting is Bluetooth,
 * computes a 16-bit CRC over a byte range, and appends an SSID to a callsign within a
 * nine-character limit.
 */
package co.jp.brisarix.library.util;

import android.app.Activity;

import co.jp.brisarix.library.communication.BluetoothService;
import co.jp.brisarix.library.communication.CommSettingManager;

public class CommandUtil {

    public static byte[] sendCIVCommand(Activity context, byte[] commandId, byte[] commandData, int[] returnResult, boolean settingCommandFlag){

        byte[] ret = null;
        // Returns null unless the configured radio type is Bluetooth and a BluetoothService
        // instance exists; otherwise the arguments are passed on and the service's reply is
        // returned.
        if(CommSettingManager.getInstance().isRadioTypeBt()) {
            //bt通信処理
            BluetoothService btService = BluetoothService.getBTService();
            if(btService != null) {
                ret = btService.sendCIVCommand(commandId, commandData, returnResult,settingCommandFlag);
            }
        }
        return ret;
    }

    public static byte[] sendCloneCommand(Activity context, byte[] commandId, byte[] returnCommandId, byte[] commandData, int[] returnResult){

        byte[] ret = null;
        // Same gating as sendCIVCommand; the expected reply command id is forwarded as well.
        if(CommSettingManager.getInstance().isRadioTypeBt()) {
            //bt通信処理
            BluetoothService btService = BluetoothService.getBTService();
            if(btService != null) {
                ret = btService.sendCloneCommand(commandId, returnCommandId, commandData, returnResult);
            }
        }
        return ret;
    }

    /**
     @brief CRCを計算する
     @param[in] p_data	計算対象のデータのアドレス
     @param[in] next	計算の始点
     @param[in] cnt		計算する対象のデータ数
     @retval			計算されたCRC
     */
    public static int calcCCITTCRC(byte[] p_data, int next, int cnt)
    {
        // Reflected CRC-16 with polynomial 0x8408, taking bits lowest first, with initial value
        // 0xFFFF and a final inversion. Bytes next to next+cnt-1 must lie within p_data. With cnt
        // 0 the result is 0xFFFF ^ 0xFFFF = 0.
        int icomCrc = 0xFFFF;

        for(int i = next; i < (next + cnt); i++){
            int ch = p_data[i];
            ch &= 0xFF;
            for(int j = 0; j < 8; j++){
                boolean b = (((icomCrc ^ ch) & 1) == 1);
                icomCrc >>>= 1;

                if(b) icomCrc ^= 0x8408;	// CRC-CCITTのビット反転多項式
                ch >>>= 1;
            }
        }

        icomCrc ^= 0xFFFF;
        icomCrc &= 0xFFFF;
        return icomCrc;
    }


    public static String addSsidToCallsign(String callsign, String ssid) {
        String destCs = callsign;
        // Drops the text from the last space onward, then adds ssid only if the result fits in 9
        // characters. "ABCDEF X" with "-12" gives "ABCDEF-12", but with "-123" gives just
        // "ABCDEF". An empty callsign is returned unchanged.
        if(!callsign.isEmpty()) {
            int index = callsign.lastIndexOf(" ");
            if (index > -1) {
                destCs = callsign.substring(0, index);
            }
            String tmpCs = destCs + ssid;
            // SSID付加後が9文字以内の場合のみ付加する
            if(tmpCs.length() <= 9) {
                destCs = tmpCs;
            }
        }
        return destCs;
    }
}
