/*
 * One stored coordinate-to-subtype record: a center point, an allowed distance on each axis, and
 * the chosen marker subtype. The controller uses isInRangeByLat to find a record covering a point
 * and setLat to recenter it with a fixed small range. The five values are saved as attributes of
 * one XML node and read back by the same attribute names.
 */
package co.jp.brisarix.rsavi1i.data.AppSettings;

import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.xml.ReadAppSettingsCore;

public class MarkerIconRelation implements UseXmlSaveLoadInterface
{
    /*
     * const
     */
    private static final String CODING_KEY_MARKER_ICON_RELATION = "mkIcnRel";
    /**
     * Attribute names shared by save and load; renaming one side alone would break reading saved
     * data.
     */
    private static final String CODING_KEY_CENTER_LAT = "cLat";
    private static final String CODING_KEY_CENTER_LON = "cLon";
    private static final String CODING_KEY_EFFECTIVE_RANGE_LAT = "rLat";
    private static final String CODING_KEY_EFFECTIVE_RANGE_LON = "rLon";
    private static final String CODING_KEY_SUB_TYPE_VALUE = "sbTyp";

    /*
     * クラス変数
     */
    // 中心緯度
    public double centerLat;
    // 中心経度
    public double centerLon;
    // 有効緯度範囲
    public double effectiveRangeLat;
    // 有効経度範囲
    public double effectiveRangeLon;
    // Markerアイコンのサブタイプ値
    public Integer subTypeValue;

    /**
     * コンストラクタ
     */
    public MarkerIconRelation()
    {
        // A fresh relation has zero range and so matches only the exact point (0,0).
        setInitialValue();
    }

    /**
     * Sets the center and subtype together and always resets both ranges to the float literal
     * 0.00001f, which widens to a double slightly below 1e-5 degrees (about a metre in latitude).
     */
    public void setLat(double lat, double lon, Integer subTypeValArg)
    {
        centerLat = lat;
        centerLon = lon;
        subTypeValue = subTypeValArg;
        effectiveRangeLat = 0.00001f;
        effectiveRangeLon = 0.00001f;
    }

    /**
     * 緯度経度が有効範囲に入っているかのチェック
     */
    public boolean isInRangeByLat(double targetLat, double targetLon)
    {
        // Absolute differences are taken by hand on each axis; the test is a box, not a distance.
        double latDiff = targetLat - centerLat;
        if(latDiff < 0)
        {
            latDiff *= (-1.0);
        }
        double lonDiff = targetLon - centerLon;
        if(lonDiff < 0)
        {
            lonDiff *= (-1.0);
        }

        // Inclusive on both axes. Example: center 35.0 with the default range accepts 35.000005
        // but rejects 35.00002; a zero range accepts only the exact center.
        if(latDiff <= effectiveRangeLat && lonDiff <= effectiveRangeLon)
        {
            return true;
        }
        return false;
    }

/*
 * 内部処理
 */
    private void setInitialValue()
    {
        centerLat = 0.0;
        centerLon = 0.0;
        effectiveRangeLat = 0.0;
        effectiveRangeLon = 0.0;
        // Subtype 0 is the same value the controller uses as its default.
        subTypeValue = 0;
    }



/*
 * インターフェース
 */

    /**
     * xmlへの保存
     * @param   parentNode      xmlへ保存ノード（親）
     * @return  保存成功有無
     */
    @Override
    public boolean saveToXml(UseXmlNode parentNode)
    {
        boolean retResult = false;
        // A null parent saves nothing and returns false.
        if(parentNode == null)return retResult;

        retResult = true;
        UseXmlNode myNode = new UseXmlNode();

        myNode.name = CODING_KEY_MARKER_ICON_RELATION;

        // 中心緯度
        retResult &= myNode.setAttrDouble(CODING_KEY_CENTER_LAT, centerLat);
        // 中心経度
        retResult &= myNode.setAttrDouble(CODING_KEY_CENTER_LON, centerLon);
        // 有効緯度範囲
        retResult &= myNode.setAttrDouble(CODING_KEY_EFFECTIVE_RANGE_LAT, effectiveRangeLat);
        // 有効経度範囲
        retResult &= myNode.setAttrDouble(CODING_KEY_EFFECTIVE_RANGE_LON, effectiveRangeLon);
        // サブタイプ値
        retResult &= myNode.setAttrInteger(CODING_KEY_SUB_TYPE_VALUE, subTypeValue);
        // The node is attached even if an attribute write reports failure; only the return value
        // shows it.
        parentNode.prepareChilds().add(myNode);

        return retResult;
    }

    /**
     * xmlからの読み込み
     * @param   currentNode     xmlから読み込みノード（子）
     * @return  読み込み成功有無
     */
    @Override
    public boolean loadFromXml(UseXmlNode currentNode)
    {
        boolean retResult = false;
        if(currentNode == null)return retResult;
        if(currentNode.name == null)return retResult;
        // A node with any other name is rejected, and the fields keep their current values.
        if(!(currentNode.name.equals(CODING_KEY_MARKER_ICON_RELATION)))return retResult;

        // 読み込み対象ノードあり
        ReadAppSettingsCore.getCurrentSettingVersion();

        centerLat = currentNode.getAttrDouble(CODING_KEY_CENTER_LAT);
        centerLon = currentNode.getAttrDouble(CODING_KEY_CENTER_LON);
        effectiveRangeLat = currentNode.getAttrDouble(CODING_KEY_EFFECTIVE_RANGE_LAT);
        effectiveRangeLon = currentNode.getAttrDouble(CODING_KEY_EFFECTIVE_RANGE_LON);
        // What is stored when an attribute is absent depends on the getAttr helpers; this method
        // does not check.
        subTypeValue = currentNode.getAttrInteger(CODING_KEY_SUB_TYPE_VALUE);

        // Returns true whenever the node name matches, whatever the attribute reads returned.
        retResult = true;
        return retResult;
    }

}
