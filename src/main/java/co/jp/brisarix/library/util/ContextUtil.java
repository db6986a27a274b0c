package co.jp.brisarix.library.util;

import android.content.Context;

/**   
 * Contextユーティリティクラス
 * 特定のクラスからApplicationContextを保持します。
 * ユーティリティ系クラスからContextが欲しい場合はこのクラスから取得します。
 */
public class ContextUtil {

		/**
		 * This holds whatever was set last, and stays null until setAppContext is called.
		 */
		private static Context mAppCon = null;
	
	/**
	 * ApplicationContextを保持する。
	 * @param con ApplicationContext
	 */
	public static void setAppContext(Context con) {
		mAppCon = con;
	}

	/**
	 * 保持しているApplicationContextを取得する。
	 * @return ApplicationContext
	 */
	public static Context getAppContext() {
		return mAppCon;
	}
}
