/*
 * Holds the settings for one kind of marker: an anchor that defaults to the centre (0.5, 0.5) and
 * an optional info getter.
 */
package co.jp.brisarix.library.map;

/**
 * KindId毎の情報の登録用クラス
 */
public class MarkerKindSetting {

    public int kindId = 0;
    public DoubleXY anchorPoint = new DoubleXY(0.5,0.5);

    public MarkerInfoGetterBase infoGetter = null;

}
