/*
 * Builds a snippet for a movable marker in which the latitude and longitude are left as the MapDef
 * placeholder strings, to be filled in with the marker's current position later. The optional head
 * and tail lines are added only when non-empty, a null axis label becomes empty, and no icon is
 * set.
 */
package co.jp.brisarix.library.map;

/**
 * Dragable（移動可能な場合）の MarkerInfoGetter
 */
public class MarkerInfoGetterMoveable extends MarkerInfoGetterBase {

    /**
     * コンストラクタ
     * @param originTitle           表示名（ GoogleMapのTitle ）
     * @param originSnippetFront    位置情報の表示 位置の先頭（入れなくてもよい）
     * @param originSnippetBack     位置情報の表示 位置の末尾（入れなくてもよい）
     * @param originLatTitle        緯度の見出し（入れなくてもよい）
     * @param originLngTitle        経度の見出し（入れなくてもよい）
     */
    public MarkerInfoGetterMoveable(String originTitle, String originSnippetFront, String originSnippetBack,
                                    String originLatTitle, String originLngTitle)
    {
        super();

        String  resultSnippet;
        String  preLatTitle;
        String  preLngTitle;

        String  addSnipHead;
        String  addSnipTail;

        addSnipHead = "";
        addSnipTail = "";
        if (originSnippetFront != null)
        {
            if (originSnippetFront.length() > 0) {
                // A head line gets a trailing newline and a tail line a leading newline, so empty
                // parts add no blank lines.
                addSnipHead = String.format("%s\n", originSnippetFront);
            }
        }
        if (originSnippetBack != null)
        {
            if (originSnippetBack.length() > 0) {
                addSnipTail = String.format("\n%s", originSnippetBack);
            }
        }

        preLatTitle = originLatTitle;
        if (preLatTitle == null)	preLatTitle = "";
        preLngTitle = originLngTitle;
        if (preLngTitle == null)	preLngTitle = "";

        // 緯度・経度の値は 置換用の文字列で埋めておく
        resultSnippet = String.format("%s%s%s\n%s%s%s",
                addSnipHead,
                preLatTitle,
                MapDef.kMapInfoDetailReplaceLatitude,
                preLngTitle,
                MapDef.kMapInfoDetailReplaceLongitude,
                addSnipTail	);

        this.strTitle   = originTitle;
        this.strSnippet = resultSnippet;
        // 0 makes getIconImage skip resource loading and return null.
        this.resIdIcon   = 0;
    }

}
