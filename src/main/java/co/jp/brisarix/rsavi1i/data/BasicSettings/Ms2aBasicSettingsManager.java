/*
 * Holds the app-wide list of waypoint type settings, built from a parsed plist map and then
 * searched by numeric value, by kind string or by flight-plan file type string.
 * updateAryWptTypesByPList turns each map in the "WaypointTypes" list into a WaypointTypeInfo and
 * remembers the one flagged add_default. Each lookup walks that list in order and returns the
 * first match. The lookups read aryWptTypes directly, so a successful update call must come first,
 * since the list starts as null.
 */
package co.jp.brisarix.rsavi1i.data.BasicSettings;

import android.content.Context;

import co.jp.brisarix.library.util.ApplicationUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Ms2aBasicSettingsManager {

	private static final String PLIST_MAP_KEY_WPT_TYPES = "WaypointTypes";

	//singleton
	private static Ms2aBasicSettingsManager s_singleton = new Ms2aBasicSettingsManager();

	public ArrayList<WaypointTypeInfo> aryWptTypes = null;

	/**
	 * Set to the last parsed entry whose add_default is TRUE, and returned by
	 * getWptTypeInfoByFplFileWaypointTypeStr when no entry matches.
	 */
	public WaypointTypeInfo addDefaultWptType = null;

	/**
	 * 唯一のインスタンスを返す 
	 * @return	唯一のインスタンス
	 */
	public static Ms2aBasicSettingsManager sharedInstance() {
		return s_singleton;
	}

	private Ms2aBasicSettingsManager() {
	}

	/**
	 * [UI部]plistのデータから各種配列を作成する
	 * @param srcMap 入力となるplistのデータのマップ
	 * @return true/false
	 */
	public boolean updateAryWptTypesByPList(HashMap<String,Object> srcMap) {
		if (srcMap == null) {
			return false;
		}

		Object obj = srcMap.get(PLIST_MAP_KEY_WPT_TYPES);
		if (obj == null || obj instanceof ArrayList == false) {
			return false;
		}

		Context con = ApplicationUtil.getApplicationContext();
		ArrayList<Object> aryWptTypes = (ArrayList<Object>) obj;
		int typeMax = aryWptTypes.size();
		// The list is replaced before the loop, so when an element fails, the entries added before
		// it stay in the list while false is returned.
		this.aryWptTypes = new ArrayList<WaypointTypeInfo>();
		
		for (int i = 0; i < typeMax; i ++) {
			obj = aryWptTypes.get(i);
			if (obj instanceof HashMap == false) {
				//書式不正
				return false;
			}
			
			//リスト要素→マップ
			HashMap<String,Object> mapWptType = (HashMap<String,Object>)obj;
			
			//マップ→状態値設定情報オブジェクト
			WaypointTypeInfo wptType = WaypointTypeInfo.createByPListDict(mapWptType, con);
			if (wptType == null) {
				return false;
			}
			this.aryWptTypes.add(wptType);

			// isAddDefault is null when the plist has no add_default key, and Boolean.TRUE.equals
			// treats that as false; if several entries are flagged, the last one wins.
			if (Boolean.TRUE.equals(wptType.isAddDefault)) {
				this.addDefaultWptType = wptType;
			}
		}
		
		return true;
	}
	
	/**
	 * Waypointのタイプ値から種別設定情報オブジェクトを検索する
	 * @param typeValue 検索するWaypointのタイプ値
	 * @return 検索された種別設定情報オブジェクト。見つからない場合はnull。
	 */
	public WaypointTypeInfo getWptTypeInfo(short typeValue) {
		int settingMax = this.aryWptTypes.size();
		WaypointTypeInfo result = null;
		for (int i = 0; i < settingMax; i ++) {
			result = this.aryWptTypes.get(i);
			// Only the low 16 bits of value are compared, so a value of 65537 would match a
			// typeValue of 1.
			if ((short)result.value == typeValue) {
				return result;
			}
		}
		
		return null;
	}

	/**
	 * Waypointのタイプ文字列から種別設定情報オブジェクトを検索する
	 * @param typeStr 種別を示す文字列
	 * @return 検索された種別設定情報オブジェクト。見つからない場合はnull。
	 */
	public WaypointTypeInfo getWptTypeInfoByString(String typeStr) {
		int settingMax = this.aryWptTypes.size();
		WaypointTypeInfo result = null;
		for (int i = 0; i < settingMax; i ++) {
			result = this.aryWptTypes.get(i);
			// An entry with an empty kindStr never matches, even when typeStr is empty too.
			if (result.kindStr.length() > 0 && result.kindStr.equals(typeStr)) {
				return result;
			}
		}
		
		return null;
	}

	/**
	 * .fplファイルのwaypointTypeWで指定された文字列から種別設定情報オブジェクトを検索する
	 * @param fplFileWaypointTypeStr fplファイル記載のwaypointTypeW文字列
	 * @return 検索された種別設定情報オブジェクト。見つからない場合は初期値オブジェクト。
	 */
	public WaypointTypeInfo getWptTypeInfoByFplFileWaypointTypeStr(String fplFileWaypointTypeStr) {
		int settingMax = this.aryWptTypes.size();
		WaypointTypeInfo result = null;
		for (int i = 0; i < settingMax; i ++) {
			result = this.aryWptTypes.get(i);
			if (result.isMatchFplFileWptTypeStr(fplFileWaypointTypeStr)) {
				return result;
			}
		}
		
		// This can be null when no entry in the plist set add_default.
		return this.addDefaultWptType;
	}
	
	/**
	 * 指定したタイプと同じグループに属するタイプの配列を取得する
	 * @param targetType グループに含まれるタイプ値
	 * @return	同じグループに属するタイプの配列（指定したタイプ自身も含む）
	 */
	public ArrayList<Integer> getSameGenreTypeValues(int targetType) {
		ArrayList<Integer> result = new ArrayList<Integer>();
		
		// Narrowed to short in the same way as the lookup, so only types inside the short range
		// can be found.
		WaypointTypeInfo targetTypeSet = this.getWptTypeInfo((short) targetType);
		if (targetTypeSet == null) {
			//テーブル内に無い種別が指定された場合
			return result;
		}
		
		//対象種別のグループを特定
		int genreValue = targetTypeSet.genreValue;
		
		//テーブルを検索して対象グループに所属するタイプ値を配列に入れる
		int settingMax = this.aryWptTypes.size();
		for (int i = 0; i < settingMax; i ++) {
			WaypointTypeInfo one = this.aryWptTypes.get(i);
			// The target's own entry passes this test, so it is always in the result, in table
			// order; with types 1 and 3 both in genre 2, asking for 3 gives [1, 3].
			if (one.genreValue == genreValue) {
				result.add(one.value);
			}
		}
		
		return result;
	}
}
