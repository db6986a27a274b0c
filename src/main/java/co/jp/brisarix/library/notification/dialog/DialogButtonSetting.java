package co.jp.brisarix.library.notification.dialog;

/**
 * ダイアログボタンを汎用的に設定するためのクラスです。<br>
 */
public class DialogButtonSetting {
	/** 肯定ボタンの表示名称 */
	public String mPositiveName = null;

	/** 否定ボタンの表示名称 */
	public String mNegativeName = null;

	/** 中立ボタンの表示名称 */
	public String mNeutralName = null;

	/**
	 * 肯定・否定・中立ボタンを設定します。肯定ボタンは必須です。<br>
	 * 
	 * @param positiveName
	 *            肯定ボタンの表示名称
	 * @param negativeName
	 *            否定ボタンの表示名称 ※不要な場合：nullを設定してください
	 * @param neutralName
	 *            中立ボタンの表示名称 ※不要な場合：nullを設定してください
	 */
	public DialogButtonSetting(String positiveName, String negativeName,
			String neutralName) {
		// A null negative or neutral name marks that button as unused. The two shorter
		// constructors below rely on this by passing null for the buttons they omit.
		mPositiveName = positiveName;
		mNegativeName = negativeName;
		mNeutralName = neutralName;
	}

	/**
	 * 肯定＋否定ボタンを設定します。<br>
	 * 
	 * @param positiveName
	 *            肯定ボタンの表示名称
	 * @param negativeName
	 *            否定ボタンの表示名称
	 */
	public DialogButtonSetting(String positiveName, String negativeName) {
		this(positiveName, negativeName, null);
	}

	/**
	 * 肯定ボタンのみ設定します。<br>
	 * 
	 * @param positiveName
	 *            肯定ボタンの表示名称
	 */
	public DialogButtonSetting(String positiveName) {
		this(positiveName, null, null);
	}
}
