/*
 * Holds one spinner row: an icon resource (0 for none), a label, a selected flag that
 * CommonSpinner rewrites on each selection, and a free caller value that createLineData leaves
 * null.
 */
package co.jp.brisarix.library.notification.spinner;

public class Spinner1LineData {
    public int iconResId = 0;
    public String pstrString = null;
    public boolean selectDataFlg = false;
    public Object userValue = null;

    public static Spinner1LineData createLineData(int iconId, String name, boolean defFlg) {
        Spinner1LineData result = new Spinner1LineData();
        result.iconResId = iconId;
        result.pstrString = name;
        result.selectDataFlg = defFlg;
        return result;
    }
}
