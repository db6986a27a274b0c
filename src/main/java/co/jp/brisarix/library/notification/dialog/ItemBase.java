/*
 * Holds one list row's title, content, visibility, delete flag, per-item layout ID and optional
 * key/value data, and binds them into a row view. A list adapter first calls
 * createPlaceHolderByView, which finds the title and content TextViews using the IDs given to the
 * static setResourceId. The adapter caches that holder on the view and then calls
 * updateViewByPlaceHolder with list-wide settings to fill in text, size, color and icon.
 * setResourceId must run before any holder is made, since both IDs start at 0. The most recent
 * holder is kept only through a weak reference, so the item does not keep the row's views from
 * being collected.
 */
package co.jp.brisarix.library.notification.dialog;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.CommonLogging;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * リスト項目のベースクラスです。<br>
 */
public class ItemBase {
	/** クラスタグ名称 */
	private static final String TAG = "ItemBase";

	/** リソースID：タイトル */
	private static int s_ViewIdTitleText = 0;
	
	/** リソースID：内容 */
	private static int s_ViewIdContentText = 0;
	
	/**
	 * リソースIDを設定します。<br>
	 * createPlaceHolderByView()内で、
	 * タイトル／内容用のViewを取得するためにIDが必要です。<br>
	 * 
	 * @param viewIdTitleText 
	 *          レイアウトのタイトルのViewId
	 * @param viewIdContentText
	 *          レイアウトの内容のViewId
	 */
	public static void setResourceId(int viewIdTitleText, int viewIdContentText) {
		// These IDs are static, so they are shared by every ItemBase instance and apply to every
		// later createPlaceHolderByView call.
		s_ViewIdTitleText = viewIdTitleText;
		s_ViewIdContentText = viewIdContentText;
	}

	/** このインスタンスのタイトル */
	private String mTitle = "";

	/** このインスタンスの内容 */
	private String mContent = "";

	/**
	 * 独自拡張用オプションデータを保持します。<br>
	 * void addOption(String key, Object value) にて追加します。<br>
	 */
	private HashMap<String, Object> mOptions = null;

	/** このインスタンスの項目に対して、特化可能なレイアウトIDの対応設定 */
	private int mSpecialLayoutId = 0;

	/** 最新のPlaceHolderへの参照を保持（追加情報を逐次更新する上で使用） */
	private WeakReference<Object> mLatestPlaceholderRef = null;

	/** 項目の表示／非表示の設定 true:画面表示, false:画面非表示 */
	private boolean mIsVisible = true;

	/** 項目の削除の設定 true：削除可能、false：削除不可能 */
	private boolean mIsEnableDelete = false;

	/**
	 * オブジェクトを使用しなくなる際に呼び出されます。<br>
	 * オブジェクト内のリソースを解放する場合に使用します。<br>
	 */
	public void finishUse() {
		// 何もしない
	}

	/**
	 * 現在の項目に対して、特化するレイアウトIDを設定します。<br>
	 * 0を定義すると、特化レイアウトは存在しない＝標準レイアウトを使うことになります。
	 * このIDが異なるアイテムは、異なるViewTypeに分類されます。<br>
	 * 
	 * @param id
	 *            対象アイテムに対する特化レイアウトIDを示す定数
	 */
	public void setSpecialLayoutId(int id) {
		// A nonzero value makes ListAdapter inflate this layout instead of its default one and
		// give the row its own view type.
		mSpecialLayoutId = id;
	}
	
	/**
	 * 現在の項目に対して、特化するレイアウトIDを取得します。<br>
	 * このIDが異なるアイテムは、異なるViewTypeに分類されます。<br>
	 * 
	 * @return 対象アイテムに対する特化レイアウトIDを示す定数 0の場合は設定されていないことを示す
	 */
	public int getSpecialLayoutId() {
		return mSpecialLayoutId;
	}


	/**
	 * タイトルを設定します。<br>
	 * 
	 * @param srcTitle
	 *            設定対象となるタイトル
	 */
	public void setTitle(String srcTitle) {
		mTitle = srcTitle;
	}

	/**
	 * タイトルを取得します。<br>
	 * 
	 * @return 設定されているタイトル
	 */
	public String getTitle() {
		return mTitle;
	}

	/**
	 * 内容を設定します。<br>
	 * 
	 * @param srcContent
	 *            設定対象となる内容
	 */
	public void setContent(String srcContent) {
		mContent = srcContent;
	}

	/**
	 * 内容を取得します。<br>
	 * 
	 * @return 設定されている内容
	 */
	public String getContent() {
		return mContent;
	}

	/**
	 * 項目の表示／非表示を設定します。<br>
	 * 
	 * @param flg
	 *            項目の表示／非表示 true:表示 false:非表示
	 */
	public void setIsVisible(boolean flg) {
		mIsVisible = flg;
	}

	/**
	 * 項目の表示／非表示を取得します。<br>
	 * 
	 * @return 項目の表示／非表示 true:表示 false:非表示
	 */
	public boolean getIsVisible() {
		return mIsVisible;
	}

	/**
	 * 項目の削除設定を設定します。<br>
	 * 
	 * @param flg
	 *            項目の削除の有効／無効 true:削除可能 false:削除不可能
	 */
	public void setIsEnableDelete(boolean flg) {
		mIsEnableDelete = flg;
	}

	/**
	 * 項目の削除可否状態を取得します。<br>
	 * 
	 * @return 項目の削除の有効／無効 true:削除可能 false:削除不可能
	 */
	public boolean getIsEnableDelete() {
		return mIsEnableDelete;
	}

	/**
	 * オプションを保持します。<br>
	 * 
	 * @param key
	 *            オプション設定のキー
	 * @param value
	 *            オプション設定の値
	 */
	public void addOption(String key, Object value) {
		// A null key or value is logged and dropped rather than stored, so a null result from
		// getOptionObj always means the key is absent.
		if (key == null || value == null) {
			if (key == null) {
				CommonLogging.logger(1, TAG, "key == null");
			}
			if (value == null) {
				CommonLogging.logger(1, TAG, "value == null");
			}
			return;
		}

		// The map is created lazily on the first valid add; until then getOptionObj returns null
		// for every key.
		if (mOptions == null) {
			mOptions = new HashMap<String, Object>();
		}
		// Adding a key that already exists replaces its previous value.
		mOptions.put(key, value);
	}

	/**
	 * オプションとして保持されているオブジェクトを取得します。<br>
	 * 
	 * @param key
	 *            オプション設定のキー
	 * @return オプション設定の値
	 */
	public Object getOptionObj(String key) {
		return (mOptions == null) ? null : mOptions.get(key);
	}

	/**
	 * オプションとして保持されている文字列を取得します。<br>
	 * 
	 * @param key
	 *            オプション設定のキー
	 * @return オプション設定の値（文字列のみ対象）
	 */
	public String getOptionStr(String key) {
		Object obj = getOptionObj(key);
		// A value of any other type reads the same as a missing key; for example, an Integer
		// stored under "count" makes this return null.
		return (obj instanceof String) ? (String) obj : null;
	}

	/**
	 * 行数表示を1行のみに限定します。<br>
	 * 
	 * @param tv　TextView対象
	 */
	protected void setTextViewEllipsize(TextView tv) {
		if (tv != null) {
			tv.setMaxLines(1); // 行数表示を1行のみに
			// Horizontal scrolling keeps the text on a single line, so the END ellipsize can trim
			// the tail with an ellipsis.
			tv.setHorizontallyScrolling(true);
			tv.setEllipsize(TextUtils.TruncateAt.END); // 最後をEllipseに設定
		}
	}

	/**
	 * PlaceHolderオブジェクトを生成し、View情報と関連付けて返します。<br>
	 */
	public Object createPlaceHolderByView(View v) {
		ItemBasePlaceholder result = new ItemBasePlaceholder();

		// The content view may be absent from a layout, in which case contentView stays null and
		// updateViewByPlaceHolder skips it.
		result.titleView = (TextView) v.findViewById(s_ViewIdTitleText);
		result.contentView = (TextView) v.findViewById(s_ViewIdContentText);

		return result;
	}

	/**
	 * PlaceHolderオブジェクトを元にView情報を更新します。<br>
	 */
	public void updateViewByPlaceHolder(Object placeHolderObj,
			ListWholeSetting wholeSetting, int position) {
		// A holder of another type, or a missing settings object, makes this call a no-op.
		if ((placeHolderObj == null) || !(placeHolderObj instanceof ItemBasePlaceholder)
				|| (wholeSetting == null)) {
			return;
		}

		ItemBasePlaceholder placeHolder = (ItemBasePlaceholder) placeHolderObj;

		placeHolder.titleView.setText(getTitle());
		// iconList is indexed by display position, so it needs one drawable ID per visible row;
		// the icon is placed to the left of the title.
		if (wholeSetting.iconList != null) {
			// タイトルにドロアブルを設定(Left, Top, Right, Bottom)
			placeHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(wholeSetting.iconList[position], 0, 0, 0);
		}
		// The size is the base constant times the display scale; for example, a scale of 1.5 gives
		// 1.5 times SIZE_ROW_TITLE.
		placeHolder.titleView.setTextSize(CommonConstant.SIZE_ROW_TITLE * wholeSetting.scale); // フォントサイズを変更
	
		if (wholeSetting.isEllipsize == true) {
			setTextViewEllipsize(placeHolder.titleView);
		}

		// disableList holds display positions, the same list ListAdapter.isEnabled checks, so
		// disabled rows are grey and not clickable. The else branch resets the color to black
		// because a recycled view keeps its previous color.
		if (((wholeSetting.disableList != null))
				&& (wholeSetting.disableList.contains(position))) {
			placeHolder.titleView.setTextColor(Color.GRAY);
		} else {
			placeHolder.titleView.setTextColor(Color.BLACK);
		}

		if (placeHolder.contentView != null) {
			placeHolder.contentView.setText(getContent());
			placeHolder.contentView.setTextSize(CommonConstant.SIZE_ROW_CONTENT * wholeSetting.scale); // フォントサイズを変更
			if (wholeSetting.isEllipsize == true) {
				setTextViewEllipsize(placeHolder.contentView);
			}
		}
	}

	/**
	 * Only this class creates and recognizes this holder type, which is why
	 * updateViewByPlaceHolder checks the holder with instanceof.
	 */
	private class ItemBasePlaceholder {
		/** 対象となるTitleTextViewへの参照 */
		public TextView titleView = null;

		/** 対象となるContentTextViewへの参照 */
		public TextView contentView = null;
	}

	/**
	 * 最新のPlaceholderを保持します。<br>
	 * 
	 * @param holder
	 *            保持対象のPlaceholder（nullの場合は保持を解除）
	 */
	public void setLatestPlaceholder(Object holder) {
		// Passing null clears the reference instead of wrapping null.
		if (holder == null) {
			mLatestPlaceholderRef = null;
		} else {
			mLatestPlaceholderRef = new WeakReference<Object>(holder);
		}
	}

	/**
	 * 最新のPlaceholderを取得します。<br>
	 * 
	 * @return 保持しているPlaceholder（未保持の場合はnull）
	 */
	public Object getLatestPlaceholder() {
		Object result = null;
		if (mLatestPlaceholderRef != null) {
			// get() returns null once the holder has been collected, so callers must handle null
			// even after setLatestPlaceholder.
			result = mLatestPlaceholderRef.get();
		}
		return result;
	}
}
