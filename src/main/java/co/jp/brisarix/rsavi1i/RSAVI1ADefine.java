/*
 * Collects constants shared across the app: its base storage folder, data-kind codes, limits on
 * flight plans, waypoints, groups and name length, sentinel values that mark an angle, magnetic
 * deviation, coordinate, weather or frequency as unset, and the file extensions accepted for
 * import. It also defines the map-screen mode enum, whose integer codes can be turned back into
 * modes by a lookup that returns null when nothing matches.
 */
package co.jp.brisarix.rsavi1i;

import android.support.annotation.Nullable;

public class RSAVI1ADefine
{
    public static final String APP_BASE_FOLDER = "/icom/Rs_Aero1a";

    public static final short dataKindName = 0;
    public static final short dataKindWpt = 1;
    public static final short dataKindAngle = 2;

    // 最大フライトプラン数
    public final static short N_FLIGHTPLAN_MAX_NUM = 10;
    // フライトプラン最大登録可能数
    public final static short N_FLIGHTPLAN_MAX_NO = 10;
    // フライトプラン用ピッカーのサイズ
    public static final int SIZE_FPL_NAVI_PICKER = 20;
    // データバージョンのノード名
    public static final String DATA_NODE_NAME_VERSION = "dataVersion";
    // 共通ノード名
    public static final String DATA_NODE_NAME_ROOT = "root";
    // 無効なルートNO
    public static final short N_INVALID_ROOT_NO = -1;
    // グループの最大数を定義します。
    public final static short N_GROUP_MAX_NUM = 15;
    // フライトプランWPT最大登録可能数
    public final static short N_FLIGHTPLAN_WPT_MAX_NUM = 50;
    // ウェイポイント最大登録可能数
    public final static int N_WAYPOINT_MAX_NUM = 300;
    // 磁気偏差の最大値を定義します。
    public final static short N_MAX_VAL_MAGNETIC_DEV = 50;
    /**
     * 65535 is the largest unsigned 16-bit value. DirectToInfo sends deviation as two bytes
     * (value/256, value%256), so this sentinel goes out as 0xFF 0xFF, far above the maximum of 50.
     */
    public final static int N_INVALID_MAGNETIC_DEV = 65535;
    /**
     * Valid angles run from 0 to 359, so the 65535 sentinel below can never be taken for a real
     * angle.
     */
    public final static int N_MAX_VAL_ANGLE = 359;
    public final static int N_INVALID_ANGLE_VALUE  = 65535;
    // 緯度/経度無効値
    public final static double N_INVALID_LAT_LON = 1000.0;
    // コマンドに対する緯度/経度無効値
    public final static int N_INVALID_CMD_LATITUDE = -1;
    /**
     * DirectToInfo's constructor starts both coordinates at these -1 values, not at the 1000.0
     * sentinel above.
     */
    public final static int N_INVALID_CMD_LONGITUDE = -1;
    // 気象情報無効値
    public final static short N_INVALID_WX_VALUE = 255;
    // 無効周波数は0で表す
    public final static int N_INVALID_FREQ_VALUE = 0; // 無効値
    
    /**
     * Matches the {1,12} repetition in the name pattern below. DirectToInfo pads any shorter name
     * with spaces to this width before sending it.
     */
    public final static short N_NAME_MAX_LEN = 12;
    // 正規表現パターン(ASCII文字のみ)
    public static final String EXPRESSION_PATTERN_NAME = "^[0-9A-Za-z!#$%&'()\"*+,\\-./:<=>?@\\;_\\{\\}|~`\\[\\]" + "\\^\\\\ ]{1,12}$";
    
    // インポートパターン
    public static final String IMPORT_FORMAT_SKYVECTOR = "SkyVector";
    // 受け付ける拡張子 大文字
    public static final String IMPORT_FILE_EXT_FPL_UPPER = "FPL";
    // 受け付ける拡張子 小文字
    public static final String IMPORT_FILE_EXT_FPL_LOWER = "fpl";
    // 受け付ける拡張子 大文字
    public static final String IMPORT_FILE_EXT_GPX_UPPER = "GPX";
    // 受け付ける拡張子 小文字
    public static final String IMPORT_FILE_EXT_GPX_LOWER = "gpx";
    
    // マップ画面のモード種別
    public static enum MODE_KIND_MS2AMAP
    {
        kMODE_KIND_EDIT_WPT(0),
        kMODE_KIND_EDIT_FPL(1),
        kMODE_KIND_DIRECT_TO(2);

        private int value = 0;

        MODE_KIND_MS2AMAP(int pivalue)
        {
            this.value = pivalue;
        }

        /**
         * @return value
         */
        public int getValue()
        {
            return this.value;
        }

        /**
         * Scans the constants in declaration order and returns the first whose code equals iVal.
         * For example, 2 gives kMODE_KIND_DIRECT_TO, while 3 or -1 gives null, so callers must
         * handle null.
         */
        public static @Nullable MODE_KIND_MS2AMAP fromValue(int iVal)
        {
            for(MODE_KIND_MS2AMAP val : MODE_KIND_MS2AMAP.values())
            {
                if(val.getValue() == iVal)
                {
                    return val;
                }
            }
            return null;
        }
    }

}
