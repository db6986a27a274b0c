/*
 * Holds one waypoint sub-type: a numeric sub value, a display name and a drawable resource id. The
 * name and icon entries of the plist map are resource-name strings, resolved through ResourceUtil
 * with the given Context.
 */
package co.jp.brisarix.rsavi1i.data.BasicSettings;

import android.content.Context;

import co.jp.brisarix.library.util.ResourceUtil;

import java.util.HashMap;

public class WaypointSubTypeInfo {

	public int subValue;
    public String subName;
    public int iconResourceId;

	private static final String WPT_SUBTYPE_DICT_KEY_VALUE			= "sub_value";
	private static final String WPT_SUBTYPE_DICT_KEY_NAME 			= "sub_name";
	private static final String WPT_SUBTYPE_DICT_KEY_ICON_NAME 		= "icon_name";
	
	/**
	 * マップからWPTサブ種別設定情報オブジェクトに読み込む
	 * @param plistDict 入力となるplistのデータのマップ
	 * @param con Context
	 * @return WPTサブ種別設定情報オブジェクト。マップが無い場合はnull。
	 */
	public static WaypointSubTypeInfo createByPListDict(HashMap<String,Object> plistDict, Context con) {
		if (plistDict == null) {
			return null;
		}
	
		WaypointSubTypeInfo result = new WaypointSubTypeInfo();
		// The unboxing cast throws when "sub_value" is missing or is not an Integer, rather than
		// returning null; WaypointTypeInfo.createByPListDict catches that and returns null for the
		// whole type.
		result.subValue 		= (Integer)plistDict.get(WPT_SUBTYPE_DICT_KEY_VALUE);
		result.subName 			= ResourceUtil.getStringByResourceIdString((String)plistDict.get(WPT_SUBTYPE_DICT_KEY_NAME), con);
		result.iconResourceId	= ResourceUtil.getDrawableResourceIdByString((String)plistDict.get(WPT_SUBTYPE_DICT_KEY_ICON_NAME), con);
		
		return result;
	}
	
}
