package co.jp.brisarix.library.map;

/**
 * 固定の情報を返す場合の MarkerInfoGetterクラス
 */
public class MarkerInfoGetterFixed extends MarkerInfoGetterBase {
    /**
     * コンストラクタ
     * @param originTitle    表示名（ GoogleMapのTitle ）
     * @param originSnippet  備考（書式などの指定は無し）
     * @param iconResId     R.Drawable のIDの値（0 はアイコン指定なし）
     */
    public MarkerInfoGetterFixed(String originTitle, String originSnippet, int iconResId)
    {
        // iconResId 0 means no icon. Title and snippet are stored as given, null included.
        super();
        this.strTitle = originTitle;
        this.strSnippet = originSnippet;
        this.resIdIcon   = iconResId;
    }
}
