/*
 * Describes one waypoint type from the settings plist: its numeric value, genre group, kind
 * string, localized detail text, sub-types, default flag and the flight-plan file type strings
 * that map to it. createByPListDict builds it field by field and returns null when any entry is
 * missing or has the wrong type. Ms2aBasicSettingsManager stores the results and calls
 * isMatchFplFileWptTypeStr to resolve file types. getSubTypeByValue finds a sub-type by its
 * numeric sub value.
 */
package co.jp.brisarix.rsavi1i.data.BasicSettings;

import android.content.Context;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class WaypointTypeInfo {
	/** デバッグ出力用タグ */
	@SuppressWarnings("unused")
	private static final String TAG = "WaypointTypeInfo";

    public ArrayList<WaypointSubTypeInfo> arySubTypes;

	/**
	 * A Boolean rather than a boolean, so it is null when the key is absent; callers compare it
	 * with Boolean.TRUE.
	 */
	public Boolean isAddDefault;

	public int value;
	public String kindStr;

	private String typeDetail;
	
	public int genreValue;				//種別の大分類

	/**
	 * Null when the plist has no such key, and then this type matches no file string.
	 */
	public ArrayList<String> aryFplFileWptTypes;
	
	private static final String WPT_TYPE_DICT_KEY_VALUE							= "value";
	private static final String WPT_TYPE_DICT_KEY_GENRE 						= "genre";
	private static final String WPT_TYPE_DICT_KEY_KIND 							= "kind";
	private static final String WPT_TYPE_DICT_KEY_STR_ID						= "str_id";
	private static final String WPT_TYPE_DICT_KEY_SUB_TYPES						= "sub_types";
	private static final String WPT_TYPE_DICT_KEY_ADD_DEFAULT 					= "add_default";
	private static final String WPT_TYPE_DICT_KEY_FPL_FILE_WAYPOINT_TYPES		= "fpl_file_waypoint_types";

	/**
	 * plistからWPT種別設定オブジェクトに読み込む
	 * @param plistDict 入力となるplistのデータのマップ
	 * @param con Context
	 * @return WPT種別設定オブジェクト（plist上の設定を読み込み済み）
	 */
	public static WaypointTypeInfo createByPListDict(HashMap<String,Object> plistDict, Context con) {
		if (plistDict == null) {
			return null;
		}

		WaypointTypeInfo result = null;
		// Unboxing and cast failures, such as a missing "value" key, land in the catch below,
		// which logs the message and returns null.
		try {
			result = new WaypointTypeInfo();
			result.value 		= (Integer)plistDict.get(WPT_TYPE_DICT_KEY_VALUE);
			result.genreValue 	= (Integer)plistDict.get(WPT_TYPE_DICT_KEY_GENRE);
			result.kindStr 		= (String)plistDict.get(WPT_TYPE_DICT_KEY_KIND);
			result.typeDetail 	= ResourceUtil.getStringByResourceIdString((String)plistDict.get(WPT_TYPE_DICT_KEY_STR_ID), con);
			
			ArrayList<HashMap<String,Object>> subTypeAry = (ArrayList<HashMap<String,Object>>)plistDict.get(WPT_TYPE_DICT_KEY_SUB_TYPES);
			// This replaces the placeholder list made by the constructor, so a plist-built type
			// holds only its plist sub-types, or an empty list when "sub_types" is missing or
			// empty.
			result.arySubTypes = new ArrayList<WaypointSubTypeInfo>();
			if (subTypeAry != null && subTypeAry.size() > 0) {
				int subTypeNum = subTypeAry.size();
				for (int i = 0; i < subTypeNum; i ++) {
					HashMap<String,Object> mapSubType = subTypeAry.get(i);
					// A single null element or a failed sub-type makes the whole type null.
					if (mapSubType == null) {
						return null;
					}
					
					WaypointSubTypeInfo subType = WaypointSubTypeInfo.createByPListDict(mapSubType, con);
					if (subType == null) {
						return null;
					}
					
					result.arySubTypes.add(subType);
				}
			}
			
			result.isAddDefault = (Boolean)plistDict.get(WPT_TYPE_DICT_KEY_ADD_DEFAULT);
			result.aryFplFileWptTypes = (ArrayList<String>)plistDict.get(WPT_TYPE_DICT_KEY_FPL_FILE_WAYPOINT_TYPES);
			
		} catch (Exception e) {
			result = null;
			CommonLogging.logger(0, TAG, String.format("createByPListDict exception:%s", e.getMessage()));
		}
		
		return result;
	}

	/**
	 * Fills 20 placeholder sub-types with values 0 to 19 and names "sub0" to "sub19";
	 * createByPListDict later replaces this list.
	 */
	public WaypointTypeInfo() {
		if( arySubTypes == null ){
			// 仮のサブ種別を20件用意する（アイコンは連続したリソースIDを使用）
			arySubTypes = new ArrayList<WaypointSubTypeInfo>();
			for( int j=0; j<20; j++ ){
				WaypointSubTypeInfo sti = new WaypointSubTypeInfo();
				sti.subValue = j;
				sti.subName  = "sub" + j;
				sti.iconResourceId = 2130837665 + j;
				arySubTypes.add(sti);
			}
		}
	}

	public Boolean isMatchFplFileWptTypeStr(String fplFileWaypointTypeStr) {
		// A missing or empty list, or an empty search string, never matches.
		if (aryFplFileWptTypes != null && aryFplFileWptTypes.size() > 0 && fplFileWaypointTypeStr.length() > 0) {
			int aryMax = aryFplFileWptTypes.size();
			for (int i = 0; i < aryMax; i ++) {
				String typeStrOne = aryFplFileWptTypes.get(i);
				// The comparison is exact and case-sensitive, and the first equal entry decides
				// the result.
				if (fplFileWaypointTypeStr.equals(typeStrOne)) {
					return true;
				}
			}
			
			return false;
		}
		return false;
	}
	
	public WaypointSubTypeInfo getSubTypeByValue(int subTypeValue) {
		// Returns the first sub-type whose subValue is equal, or null when none matches or the
		// list is empty.
		if (arySubTypes.size() > 0) {
			int aryMax = arySubTypes.size();
			WaypointSubTypeInfo subType = null;
			for (int i = 0; i < aryMax; i ++) {
				subType = arySubTypes.get(i);
				if (subType.subValue == subTypeValue) {
					return subType;
				}
			}
			
			return null;
		} 
		return null;
	}
		
}
