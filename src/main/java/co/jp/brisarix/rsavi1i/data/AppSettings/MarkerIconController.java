/*
 * Maps a waypoint's type value and coordinates to a marker-icon subtype, keeping a per-type list
 * of coordinate relations that record which subtype was chosen at a spot. Setting a relation first
 * checks the type and subtype against the shared basic settings manager, then reuses a relation
 * whose range covers the point or appends a new one, and recenters it. Lookup tries the exact
 * type, then each same-genre type supplied by the basic settings, and finally subtype 0 of the
 * original type. The whole typeDict is written to one XML node and rebuilt from it, and loading
 * clears the dictionary first.
 */
package co.jp.brisarix.rsavi1i.data.AppSettings;

import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointSubTypeInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointTypeInfo;
import co.jp.brisarix.rsavi1i.xml.ReadAppSettingsCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class MarkerIconController implements UseXmlSaveLoadInterface
{
    /*
     * 定数
     */
    private static final String CODING_KEY_TYPE_DICT = "typeMap";           /* タイプ値別設定辞書コーディングキー */
    /**
     * Name of this controller's own XML node; loadFromXml rejects any node with another name.
     */
    private static final String CODING_KEY_MARKER_ICON_CONT = "markerIconCtl";
    /**
     * Save and load both pass this key together with CODING_KEY_TYPE_DICT to the map helpers, so
     * the two key lists must stay identical.
     */
    private static final String CODING_KEY_ARY_REL = "relAry";
    /*
     * クラス変数
     */
    // タイプ値別設定辞書（キー：短整数値（タイプ値）＋値：MarkerIconRelation配列）
    private HashMap<Short,ArrayList<MarkerIconRelation>> typeDict = new HashMap<Short,ArrayList<MarkerIconRelation>>();

    /**
     * コンストラクタ
     */
    public MarkerIconController(){}

    /**
     * 経由地情報から該当するサブタイプ情報を取得
     * @param   wpt         経由地情報
     * @return  サブタイプ情報（該当なければnull）
     */
    public WaypointSubTypeInfo getSubTypeByWaypoint(TransWayPointInfo wpt)
    {
        // A null waypoint returns null before the settings manager is consulted.
        if(wpt == null)return null;
        // Goes through the full fallback chain, so the result can come from a same-genre type or
        // be subtype 0.
        WaypointSubTypeInfo aSubType = getSubTypeByTypeVal(wpt.WaypointType,wpt.dLatitude,wpt.dLongitude);
        return aSubType;
    }

    /**
     * 経由地情報から該当するサブタイプ情報一覧配列を取得
     * @param   wpt         経由地情報
     * @return  サブタイプ情報一覧配列（該当なければnull）
     */
    public ArrayList<WaypointSubTypeInfo> getSubTypeAryByWaypoint(TransWayPointInfo wpt)
    {
        if(wpt == null)return null;
        // The result depends only on the waypoint's type, not on its coordinates.
        ArrayList<WaypointSubTypeInfo> subAry = getSubTypeAryByTypeVal(Integer.valueOf(wpt.WaypointType));
        return subAry;
    }

    /**
     * 経由地情報の座標にサブタイプ値を関連付けて設定
     * @param   wpt         経由地情報
     * @param   subTypeVal  サブタイプ値
     * @return  設定成功可否（経由地情報がnullならnull）
     */
    public Boolean setRelationByWaypoint(TransWayPointInfo wpt, int subTypeVal)
    {
        if(wpt == null)return null;
        // subTypeVal is boxed to Integer here; a null waypoint yields null rather than false.
        Boolean resultFlg = setRelationByTypeVal(wpt.WaypointType,wpt.dLatitude,wpt.dLongitude,subTypeVal);
        return resultFlg;
    }

    /**
     * 指定タイプ値及び座標から該当するサブタイプ情報を取得
     * 合致する値がない場合、同ジャンルのタイプ値を検索し、それでもなければ0扱いの値を取得
     * @param   typeVal     タイプ値
     * @param   lat         緯度
     * @param   lon         経度
     * @return  サブタイプ情報（該当なければnull）
     */
    public WaypointSubTypeInfo getSubTypeByTypeVal(short typeVal, double lat, double lon)
    {
        // The first pass runs without the default, so a miss stays null and lets the genre search
        // run; with the default on, subtype 0 would hide relations stored under same-genre types.
        WaypointSubTypeInfo retInfo = getSubTypeStrictByTypeVal(typeVal,lat,lon,false);
        if(retInfo == null)
        {
            // A null or empty genre list skips straight to the default pass.
            ArrayList<Integer> sameGenreArray = Ms2aBasicSettingsManager.sharedInstance().getSameGenreTypeValues(typeVal);
            if(sameGenreArray != null && sameGenreArray.size() > 0)
            {
                for(int i = 0; i < sameGenreArray.size(); i++)
                {
                    Integer typeint = sameGenreArray.get(i);
                    if(typeint != null)
                    {
                        int  sameTypeValOne = typeint.intValue();
                        // Narrowing to short wraps any value outside the short range.
                        retInfo = getSubTypeStrictByTypeVal((short)sameTypeValOne,lat,lon,false);
                        if(retInfo != null)
                        {
                            // The first genre type with a relation covering the point wins, so the
                            // order of the genre list decides between candidates.
                            break;
                        }
                    }
                }
            }
        }

        if(retInfo == null)
        {
            // The last pass uses the original type with the default on; since no relation matched
            // earlier, this returns subtype 0's info, or null if the type is unknown or has no
            // subtype 0. Example: type 5 with no relation near the point, and genre types 6 and 7
            // with none either, gives subtype 0 of type 5.
            retInfo = getSubTypeStrictByTypeVal(typeVal,lat,lon,true);
        }
        return retInfo;
    }

    /**
     * タイプ値からサブタイプ配列を取得
     * @param   typeVal     タイプ値
     * @return  サブタイプアレイ（見つからなければnull）
     */
    public ArrayList<WaypointSubTypeInfo> getSubTypeAryByTypeVal(Integer typeVal)
    {
        // typeVal must not be null; unboxing it with shortValue would throw NullPointerException.
        WaypointTypeInfo typeInfo = Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfo(typeVal.shortValue());
        if(typeInfo == null)return null;
        // The type info's list field is returned as is, with no copy made here.
        ArrayList<WaypointSubTypeInfo> subTypeAry = typeInfo.arySubTypes;
        return subTypeAry;
    }


    /**
     * タイプ値及び座標にサブタイプ値を関連付けて設定
     * @param   typeVal     タイプ値
     * @param   lat         緯度
     * @param   lon         経度
     * @param   subTypeVal  サブタイプ値
     * @return  設定成功可否
     */
    public Boolean setRelationByTypeVal(short typeVal, double lat, double lon, Integer subTypeVal)
    {
        Ms2aBasicSettingsManager settingMgr = Ms2aBasicSettingsManager.sharedInstance();
        WaypointTypeInfo wptTypeInfo = settingMgr.getWptTypeInfo(typeVal);
        // An unknown type returns false before typeDict is touched.
        if(wptTypeInfo == null)return false;
        // サブタイプ値が存在するか
        WaypointSubTypeInfo workSubTypeInfo = wptTypeInfo.getSubTypeByValue(subTypeVal);
        // The subtype is checked before any list is created, so a rejected call never leaves an
        // empty entry in typeDict.
        if(workSubTypeInfo == null)return false;

        // Passing true means a list is created and stored under typeVal when the type has none
        // yet.
        ArrayList<MarkerIconRelation> aryRel = getRelationAryByTypeValue(typeVal,true);
        if(aryRel == null)return false;

        // A relation whose range already covers the point is overwritten, so setting again at the
        // same spot does not grow the list.
        MarkerIconRelation relOne = getRelationOfAry(aryRel,lat,lon);
        if(relOne == null)
        {
            // 該当なければ新規に疑似的に作成
            relOne = addNewRelationOfAry(aryRel);
            // Returns false only if the new relation could not be appended.
            if(relOne == null)return false;
        }
        // setLat moves the center to these coordinates and resets the range. Example: a relation
        // centered at latitude 35.0 matches 35.000008; after this call its center is 35.000008.
        relOne.setLat(lat,lon,subTypeVal);
        return true;
    }


    /*
     * 内部処理
     */

    /**
     * タイプ値からMarkerIconRelation配列を取得
     * @param   typeVal             タイプ値
     * @param   isCreateIfNotFound  新規作成フラグ
     * @return  Markerアイコン座標関係配列（見つからなければnull/新規可能ならそれを返す）
     */
    private ArrayList<MarkerIconRelation> getRelationAryByTypeValue(short typeVal, Boolean isCreateIfNotFound)
    {
        // With the create flag on and no entry yet, an empty list is put into typeDict before
        // returning, so whatever the caller appends is kept in the dictionary.
        ArrayList<MarkerIconRelation> aryRel = null;
        if(typeDict != null)
        {
            aryRel = typeDict.get(typeVal);
        }
        if((aryRel == null) && isCreateIfNotFound)
        {
            // 新規配列可能
            aryRel = new ArrayList<MarkerIconRelation>();
            typeDict.put(typeVal, aryRel);
        }
        return aryRel;
    }

    /**
     * 配列から座標が有効範囲に入るMarkerIconRelationを取得
     * @param   aryRelations        基準配列
     * @param   lat                 緯度
     * @param   lon                 経度
     * @return  Markerアイコン座標関係（該当なければnull）
     */
    private MarkerIconRelation getRelationOfAry(ArrayList<MarkerIconRelation> aryRelations, double lat, double lon)
    {
        MarkerIconRelation relOne = null;
        // A null or empty list yields null.
        if((aryRelations == null) || (aryRelations.size() <= 0))return relOne;
        int numRelations = aryRelations.size();
        // Linear scan in insertion order; when ranges overlap, the earliest relation wins.
        for(int i = 0; i< numRelations;i++)
        {
            relOne = aryRelations.get(i);
            if(relOne == null)continue;
            if(relOne.isInRangeByLat(lat,lon))
            {
                return relOne;
            }
            // Reset after each miss so a full miss returns null rather than the last element
            // checked.
            relOne = null;
        }
        return relOne;
    }

    /**
     * MarkerIconRelation配列へ新規追加
     * @param   aryRelations        MarkerIconRelation配列オブジェクト
     * @return  Markerアイコン座標関係（失敗時nullを返す）
     */
    private MarkerIconRelation addNewRelationOfAry(ArrayList<MarkerIconRelation> aryRelations)
    {
        if(aryRelations == null)return null;
        // A new relation starts at (0,0) with zero range and subtype 0 until the caller calls
        // setLat on it.
        MarkerIconRelation relOne = new MarkerIconRelation();
        aryRelations.add(relOne);
        return relOne;
    }

    /**
     * 指定タイプ値及び座標から該当するサブタイプ情報を取得
     * @param   typeVal     タイプ値
     * @param   lat         緯度
     * @param   lon         経度
     * @param   isNeedDefault     該当がない場合にサブタイプ値0の情報を返すか否か
     * @return  サブタイプ情報（該当なければnull）
     */
    private WaypointSubTypeInfo getSubTypeStrictByTypeVal(short typeVal, double lat, double lon, Boolean isNeedDefault)
    {
        // Strict lookup: only the relations stored for this exact type are searched, and no list
        // is created.
        WaypointSubTypeInfo retInfo = null;
        WaypointTypeInfo wptTypeInfo = Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfo(typeVal);
        if(wptTypeInfo == null)return retInfo;
        if(isNeedDefault)
        {
            // Subtype 0 is the default; retInfo stays null if the type defines no subtype 0.
            Integer subType = 0;
            retInfo = wptTypeInfo.getSubTypeByValue(subType);
        }
        ArrayList<MarkerIconRelation> aryRel = getRelationAryByTypeValue(typeVal,false);
        // Without relations for this type, the default (or null) is returned.
        if((aryRel == null) || (aryRel.size() <= 0))return retInfo;
        MarkerIconRelation relOne = getRelationOfAry(aryRel,lat,lon);
        if(relOne != null)
        {
            // A stored subtype value that the type no longer defines is ignored, and the default
            // (or null) is kept.
            WaypointSubTypeInfo hitSubTypeInfo = wptTypeInfo.getSubTypeByValue(relOne.subTypeValue);
            if(hitSubTypeInfo != null)
            {
                retInfo = hitSubTypeInfo;
            }
        }
        return retInfo;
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

        myNode.name = CODING_KEY_MARKER_ICON_CONT;

        // タイプ辞書
        retResult &= UseXmlNode.appendHashMapToParent(myNode,
                new ArrayList<String>(Arrays.asList(new String[]{CODING_KEY_TYPE_DICT, CODING_KEY_ARY_REL})), typeDict);
        // The node is attached even when writing the map reports failure; the return value carries
        // that failure.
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
        // Only a node with this controller's name is accepted; any other node returns false and
        // leaves typeDict untouched.
        if(!(currentNode.name.equals(CODING_KEY_MARKER_ICON_CONT)))return retResult;

        // 読み込み対象ノードあり
        ReadAppSettingsCore.getCurrentSettingVersion();
        // Cleared before rebuilding so entries absent from the XML do not survive; if parsing
        // fails, the dictionary may be left partly or fully empty.
        typeDict.clear();

        // MarkerIconRelation.class is passed as the element class, and each rebuilt key/list pair
        // is handed to the callback below.
        retResult = UseXmlNode.makeSubstanceOfXmlHashMap(currentNode,
                new ArrayList<String>(Arrays.asList(new String[]{CODING_KEY_TYPE_DICT, CODING_KEY_ARY_REL})),
                new UseXmlNode.UseXmlHashMapConvIf()
                {
                    @Override
                    public boolean putHashMapValue(String key,Object val)
                    {
                        // The keys are the type values written as text; a non-numeric or
                        // out-of-range key makes Short.parseShort throw NumberFormatException,
                        // which is not caught here.
                        Short keyShort = Short.parseShort(key);
                        // Unchecked cast; the list is stored as received.
                        typeDict.put(keyShort, (ArrayList<MarkerIconRelation>)val);
                        return true;
                    }
                },
                MarkerIconRelation.class);

        return retResult;
    }

}
