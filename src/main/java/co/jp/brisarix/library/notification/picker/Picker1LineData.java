/*
 * Holds the data for one picker row: display text, icon name, a selected flag and a free user
 * value. The static factory fills all but userValue, which the caller sets afterwards if needed.
 */
package co.jp.brisarix.library.notification.picker;

/** Picker１行分のデータ */
public class Picker1LineData {

    /** 表示の文字列 */
    public String pstrString;

    /** 表示アイコン名（資源名） */
    public String pstrIconName;

    /** 選択データフラグ */
    public boolean selectDataFlg;

    /** ユーザー定義データ */
    public Object userValue;


    /** １行分のデータを生成する */
    public static Picker1LineData createLineData(String icon, String name, boolean defFlg) {
        // userValue stays null here.
        Picker1LineData result = new Picker1LineData();
        result.pstrIconName = icon;
        result.pstrString = name;
        result.selectDataFlg = defFlg;
        return result;
    }
}
