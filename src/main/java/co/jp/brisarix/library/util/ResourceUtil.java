package co.jp.brisarix.library.util;

import android.content.Context;

/**
 * リソースに関連する処理をまとめたクラスです。
 *
 */
public class ResourceUtil {
	/** 文字列リソース用引数 */
	private static final String RES_TYPE_NAME_STRING = "string";

	/** 画像リソース用引数 */
	private static final String RES_TYPE_NAME_DRAWABLE = "drawable";

	/**
	 * IDで登録された文字列のvalueを返す
	 * @param strResName 取得したい文字列のID
	 * @param con コンテキスト
	 * @return IDで登録された文字列のvalue。取得できない場合は指定したIDの文字列を返す
	 */
	public static String getStringByResourceIdString(String strResName, Context con) {
		String result;
		int strResId = getStringResourceIdByString(strResName, con);
		// getIdentifier returns 0 when no resource matches. In that case the name itself is
		// returned, so the caller always gets a non-null string unless the name was null.
		if (strResId == 0) {
			result = strResName;
		} else {
			result = con.getResources().getString(strResId);
		}
		return result;
	}
	/**
	 * 文字列型文字列に対応したリソースIDを取得します。
	 * @param strResName リソース名
	 * @param con コンテキスト
	 * @return IDに対応したリソースID
	 */
	public static int getStringResourceIdByString(String strResName, Context con) {
		return getCommonResourceIdByString(strResName, RES_TYPE_NAME_STRING, con);
	}
	/**
	 * Drawable型文字列に対応するリソースIDを取得します。
	 * @param strResName リソース名
	 * @param con コンテキスト
	 * @return IDに対応したリソースID
	 */
	public static int getDrawableResourceIdByString(String strResName, Context con) {
		return getCommonResourceIdByString(strResName, RES_TYPE_NAME_DRAWABLE, con);
	}

	/**
	 * 指定したリソース名と型に対応するリソースIDを取得します。
	 * @param strResName リソース名
	 * @param strTypeName リソース型名
	 * @param con コンテキスト
	 * @return 対応したリソースID。取得できない場合は0
	 */
	private static int getCommonResourceIdByString(String strResName, String strTypeName, Context con) {
		int getRes = 0;
		// A null or empty name or type, or a null context, returns 0 without a lookup. The caller
		// then treats it the same as "not found".
		if ((strResName != null) && (strResName.length() > 0)
			&& (strTypeName != null) && (strTypeName.length() > 0)
			&& (con != null)){
			getRes = con.getResources().getIdentifier(strResName, strTypeName, con.getPackageName());
		}
		return getRes;
	}
}
