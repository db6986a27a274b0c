/*
 * Builds picker rows for magnetic deviation, turning an angle and a direction character into
 * display text and into the packed value angle*256+direction. lineDataByMagDev splits a packed
 * value back into its two parts, so both factories give the same row. For example, angle 5 with
 * 'E' (69) packs to 1349, and 1349 splits into 1349/256 = 5 and 1349%256 = 69.
 */
package co.jp.brisarix.rsavi1i.notification.pickerdialog;

import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

/**
 * 1行表示で、アイコンが無いタイプの磁気偏差選択ダイアログ用のデータクラス
 */
public class Picker1LineDataMagneticDeviation extends  Picker1LineData {

    public int magDevValue;

    /**
     * 生データから表示用に編集してlineDataを作成する
     * @param magDevAngle 角度
     * @param magDevDir 方向
     */
    public static Picker1LineDataMagneticDeviation lineDataByMagDevAngle(short magDevAngle,short magDevDir) {

        String magDispStr = RSAVI1ICommandUtil.convertMagDevValue2StrWithAngleVal(magDevAngle,magDevDir);

        Picker1LineDataMagneticDeviation result = new Picker1LineDataMagneticDeviation();
        result.pstrIconName = null;
        result.pstrString = magDispStr;
        result.selectDataFlg = false;
        result.magDevValue = (magDevAngle * 0x0100) + magDevDir;

        return result;
    }

    /**
     * 角度*256+方向 の形式の値を分解して作成する
     * @param magDev 磁気偏差値
     */
    public static Picker1LineDataMagneticDeviation lineDataByMagDev(int magDev) {

        short magDevAngle = (short)(magDev / 0x0100);
        short magDevDir = (short)(magDev % 0x0100);

        return lineDataByMagDevAngle(magDevAngle,magDevDir);
    }
}
