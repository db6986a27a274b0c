/*
 * Static string helpers. Most map a null input to an empty string rather than throwing; rtrim and
 * getFileNameWithoutExt return null unchanged, and getFileExtStr returns null when there is no
 * extension. There are helpers for file names and paths, a helper that writes a database cursor to
 * the log, and accessors for two Bluetooth error-message IDs. Those IDs stay 0 until setResourceId
 * stores them in static fields.
 */
package co.jp.brisarix.library.util;

import android.content.Context;
import android.database.Cursor;

import java.util.Locale;

/**
 * 文字列処理に関する処理をまとめたクラスです。
 *
 */
public class StringUtil {
	/**
	 * タイムアウトエラー文字列ID(Bluetooth用)
	 */
	private static int s_msgIdConnectTimeoutBt = 0;
	/**
	 * 接続されていなエラー文字列ID(Bluetooth用)
	 */
	private static int s_msgIdNotConnectBt = 0;

	/**
	 * Must be called before the two error-message getters, which otherwise return 0.
	 */
	public static void setResourceId(int msgIdConnectTimeoutBt, int msgIdNotConnectBt) {
		s_msgIdConnectTimeoutBt = msgIdConnectTimeoutBt;
		s_msgIdNotConnectBt = msgIdNotConnectBt;
	}

	/**
	 * nullの場合に空文字列に変換します。
	 * @param target 変換対象の文字列
	 * @return 文字列がnullだったら空文字列、それ以外の場合は元の文字列
	 */
	public static String getConvertNullString(String target) {
		String ret = "";
		if(target != null) {
			ret = target;
		}
		return ret;
	}

	/**
	 * 大文字に変換します
	 * @param target 変換対象の文字列
	 * @return 文字列がnullだったら空文字列、それ以外の場合は大文字に変換した文字列
	 */
	public static String getUpperString(String target) {
		String ret = "";
		if(target != null) {
			// Locale.ENGLISH keeps the result the same on every device locale; in Turkish, for
			// example, "i" would become a dotted capital.
			ret = target.toUpperCase(Locale.ENGLISH);
		}
		return ret;
	}

	/**
	 * カンマとセミコロンを除去します
	 * @param target 変換対象の文字列
	 * @return 文字列がnullだったら空文字列、それ以外の場合はカンマとセミコロンを除去した文字列
	 */
	public static String delCommaSemicolonString(String target) {
		String ret = "";
		if(target != null) {
			String tmpStr = target.replace(",", "");
			// Both characters are removed everywhere, not only at the ends: "a,b;c" becomes "abc".
			ret = tmpStr.replace(";","");
		}
		return ret;
	}

	/**
	 * SQLのカーソルオブジェクトからデータをログに吐かせます
	 * @param cursor カーソルデータ
	 * @param putcnt 出力するレコード件数 0以下の場合は全件出力
	 */
	public static void putSQLLog(Cursor cursor , int putcnt){
		// Moves to the first row; an empty cursor skips the loop, so only the closing marker is
		// logged.
		cursor.moveToFirst();
		// Stops at the cursor's row count or at putcnt rows, whichever comes first, and putcnt of
		// 0 or less means no limit: putcnt 3 on 10 rows logs rows 1 to 3.
		for (int i=0;i<cursor.getCount() && (putcnt <= 0 || i < putcnt);i++){
			StringBuilder sb = new StringBuilder();
			// Column names are logged once, as row 0, before the first data row.
			if (i==0){
				StringBuilder titlesb = new StringBuilder();
				for(int j=0;j<cursor.getColumnCount();j++){
					titlesb.append(cursor.getColumnName(j));
					titlesb.append(", ");
				}
				CommonLogging.logger(1,"0行目:" ,titlesb.toString());
			}

			for(int j=0;j<cursor.getColumnCount();j++){
				sb.append(cursor.getString(j));
				sb.append(", ");
			}
			CommonLogging.logger(1,(i+1) + "行目:" , sb.toString());
			// The cursor is left after the last row logged, not reset for the caller.
			cursor.moveToNext();
		}
		CommonLogging.logger(1, "sqllog:", " ここまで ");
	}

	/**
	 * 右側が半角スペースの場合は除去します
	 * @param iStr 変換対象の文字列
	 * @return 半角スペースを除去した文字列
	 */
	public static String rtrim(String iStr) {
		String ret = iStr;

		if (iStr != null && ! iStr.equals("")) {
		    int pos = -1;

		    // Scans from the end, leaving pos at the first index of the trailing run of spaces:
		    // "ab  " ends with pos 2 and gives "ab", and "   " gives "".
		    for (int i = iStr.length() - 1; i >= 0; i--) {
		        if (iStr.charAt(i) != ' ') {
		            break;
		        }
		        pos = i;
		    }
		    if (pos != -1) {
		    	ret = iStr.substring(0, pos);
		    }
		}
		return ret;
	}

	/**
	 * BTタイムアウト時のエラーの文字列IDを取得します
	 * @param context コンテキスト
	 * @param isRadioTypeBt Bluetooth接続かどうか
	 * @return 接続種別によらずBluetooth用タイムアウトエラーの文字列ID
	 */
	public static int getMsgRadioTimeoutErr(Context context, boolean isRadioTypeBt) {
		// Both parameters are ignored, so the Bluetooth timeout ID comes back for any connection
		// type.
		return s_msgIdConnectTimeoutBt;
	}

	/**
	 * 接続が許可されていない時のエラーの文字列IDを取得します。
	 * @param context コンテキスト
	 * @param isRadioTypeBt Bluetooth接続かどうか
	 * @return 接続種別によらずBluetooth用未接続エラーの文字列ID
	 */
	public static int getMsgNotConnectErr(Context context, boolean isRadioTypeBt) {
		return s_msgIdNotConnectBt;
	}

	/**
	 * ファイルの拡張子を取得します
	 * @param fileName ファイル名
	 * @return 取得した拡張子
	 */
	public static String getFileExtStr(String fileName) {

		String s = null;
		int point;
		if (fileName != null) {
			// lastIndexOf takes only the final suffix: "a.tar.gz" gives "gz", "name." gives "" and
			// "name" gives null.
			point = fileName.lastIndexOf(".");
			if (point >= 0) {
				s = fileName.substring(point+1);
			}
		}
		return s;
	}

	/**
	 * ファイル名から拡張子を除去したファイル名を取得します
	 * @param fileName ファイル名
	 * @return 取得したファイル名
	 */
	public static String getFileNameWithoutExt(String fileName) {
		if (fileName != null) {
			// Cuts at the last dot: "a.tar.gz" gives "a.tar" and ".hidden" gives "".
			int point = fileName.lastIndexOf(".");
			if (point >= 0) {
				fileName = fileName.substring(0, point);
			}
		}
		return fileName;
	}

	/**
	 * フルパスからファイル名を抽出する
	 * @param path ファイルパス
	 * @return 取得したファイル名
	 */
	public static String getFileNameFromPath(String path) {
		int sepIndex;
		String result = "";
		
		if ((path != null) && (path.length() > 0)) {
			// Only '/' counts as a separator: "/sd/pic/x.jpg" gives "x.jpg", "dir/" gives "", and
			// a path without '/' is returned whole.
			sepIndex = path.lastIndexOf('/');
			if (sepIndex >= 0) {
				result = path.substring(sepIndex + 1);
			} else {
				result = path;
			}
		}
		return result;
	}

}
