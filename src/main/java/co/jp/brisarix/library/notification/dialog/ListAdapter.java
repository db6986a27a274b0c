/*
 * An ArrayAdapter that shows only the visible items of a caller's list, while keeping the full
 * list so display positions can be mapped back to it. Each constructor copies the visible items
 * into the adapter's own storage, keeps the original list, and records list-wide settings in a
 * ListWholeSetting. These are the scale, plus disabled positions, ellipsizing or icons depending
 * on the constructor. It also builds a map from special layout ID to view type. getView picks a
 * layout, reuses a recycled view only when its layout tag matches, and creates or reuses the
 * item's holder stored as a second tag. The static setResourceId must supply both tag keys before
 * getView runs. After item visibility changes, doUpdateItemVisibleState refilters the items and
 * refreshes the list.
 */
package co.jp.brisarix.library.notification.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.jp.brisarix.library.util.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * アダプタクラスです。<br>
 * ArrayAdpterを継承し、画面レイアウトファイルの切替等の一部をカスタマイズします。<br>
 */
public class ListAdapter extends ArrayAdapter<ItemBase> {
	/** クラスタグ名称 */
	private static final String TAG = "ListAdapter";

	/** タグ保持用のレイアウトID格納ID */
	private static int s_tagKeyIdLayoutId = 0;

	/** タグ保持用のPlaceHolder格納ID */
	private static int s_tagKeyIdPlaceholder = 0;

	/** TextView：タイトル */
	private TextView title = null;

	/** TextView：内容 */
	private TextView content = null;

	/** ListView全体の状態保持 */
	private ListWholeSetting wholeSetting = new ListWholeSetting();

	/** レイアウトIDとViewTypeのマッピング管理 */
	private HashMap<Integer, Integer> mLayoutViewTypeMap = null;

	/**
	 * アダプタが所有する、表示前の元アイテム一覧 全アイテム数＝item総数 ＞ 画面への表示項目数（item総数にVisible＝Falseを含む）
	 */
	private ArrayList<ItemBase> mOriginalItems = null;

	/** contextのlayoutInflater */
	protected LayoutInflater inflater;

	/** 適用レイアウトのリソースID */
	private int layoutId;

	/**
	 * コンストラクタ
	 */
	public ListAdapter(Context context, WindowManager windowMgr,
			ArrayList<ItemBase> objects, int resource) {
		// The superclass gets a fresh empty list, so the adapter's storage is separate from the
		// caller's list; updateVisibleObjects fills it.
		super(context, 0, new ArrayList<ItemBase>());

		updateVisibleObjects(objects);
		// The original list is kept by reference, so visibility changes made later on the same
		// items are seen by doUpdateItemVisibleState and convertOriginalIndex.
		mOriginalItems = objects;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = resource;

		// スケールを取得
		wholeSetting.scale = DisplayUtil.getScaledPixels(context, windowMgr);

		// レイアウトIDとViewTypeのマッピングを設定
		mLayoutViewTypeMap = calcViewTypeCountByItemList(objects);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param windowMgr
	 *            WindowManager
	 * @param objects
	 *            表示対象のアイテムのリスト
	 * @param resource
	 *            適用リソースのID
	 * @param disables
	 *            項目の選択無効を示すリスト
	 */
	public ListAdapter(Context context, WindowManager windowMgr,
			ArrayList<ItemBase> objects, int resource,
			ArrayList<Integer> disables) {
		super(context, 0, new ArrayList<ItemBase>());

		updateVisibleObjects(objects);
		mOriginalItems = objects;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = resource;
		// The disabled positions are copied, so later edits to the caller's list have no effect on
		// this adapter.
		wholeSetting.disableList = new ArrayList<Integer>(disables);

		// スケールを取得
		wholeSetting.scale = DisplayUtil.getScaledPixels(context, windowMgr);

		// レイアウトIDとViewTypeのマッピングを設定
		mLayoutViewTypeMap = calcViewTypeCountByItemList(objects);
	}

	/**
	 * コンストラクタ(シングルラインリスト用)
	 */
	public ListAdapter(Context context, WindowManager windowMgr,
			ArrayList<ItemBase> objects, int resource, boolean isEllipsize) {
		super(context, 0, new ArrayList<ItemBase>());

		updateVisibleObjects(objects);
		mOriginalItems = objects;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = resource;
		wholeSetting.isEllipsize = isEllipsize;

		// スケールを取得
		wholeSetting.scale = DisplayUtil.getScaledPixels(context, windowMgr);

		// レイアウトIDとViewTypeのマッピングを設定
		mLayoutViewTypeMap = calcViewTypeCountByItemList(objects);
	}

	/**
	 * コンストラクタ(アイコン表示用)
	 */
	public ListAdapter(Context context, WindowManager windowMgr,
			ArrayList<ItemBase> objects, int resource, int[] icons) {
		super(context, 0, new ArrayList<ItemBase>());

		updateVisibleObjects(objects);
		mOriginalItems = objects;

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = resource;
		wholeSetting.iconList = icons;

		// スケールを取得
		wholeSetting.scale = DisplayUtil.getScaledPixels(context, windowMgr);

		// レイアウトIDとViewTypeのマッピングを設定
		mLayoutViewTypeMap = calcViewTypeCountByItemList(objects);
	}

	/**
	 * リソースId(タグ)を設定します。<br>
	 * getView()でViewにレイアウトIDとPlaceHolderを保持させる際のタグキーとして使用します。<br>
	 * 
	 * @param tagKeyIdLayoutId
	 *            レイアウトIDを保持する上で使用するタグキー
	 * @param tagKeyIdPlaceholder
	 *            PlaceHolderを保持する上で使用するタグキー
	 */
	public static void setResourceId(int tagKeyIdLayoutId,
			int tagKeyIdPlaceholder) {
		// The tag keys are static, so all adapters share them.
		s_tagKeyIdLayoutId = tagKeyIdLayoutId;
		s_tagKeyIdPlaceholder = tagKeyIdPlaceholder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int targetLayoutId = 0;
		ItemBase item = getItem(position);

		// An item's special layout ID, when nonzero, overrides the adapter's default layout.
		if (item.getSpecialLayoutId() != 0) {
			targetLayoutId = item.getSpecialLayoutId();
		} else {
			targetLayoutId = layoutId;
		}

		// A recycled view is discarded unless it was inflated from the same layout, because the
		// holder cached on it refers to that layout's views.
		if (convertView != null) {
			int convertViewLayoutId = (Integer) convertView
					.getTag(s_tagKeyIdLayoutId);
			if (convertViewLayoutId != targetLayoutId) {
				convertView = null;
			}
		}

		if (convertView == null) {
			convertView = inflater.inflate(targetLayoutId, null);
			if (convertView == null) {
				return null;
			}

			// The layout ID is tagged on the view so the recycling check above can compare it next
			// time.
			convertView.setTag(s_tagKeyIdLayoutId, targetLayoutId);
		}

		if (item != null) {
			// The holder is created once per inflated view and reused afterwards, even when the
			// view is recycled for a different item.
			Object placeHolder = convertView.getTag(s_tagKeyIdPlaceholder);
			if (placeHolder == null) {
				placeHolder = item.createPlaceHolderByView(convertView);
				if (placeHolder == null) {
					return null;
				}
				convertView.setTag(s_tagKeyIdPlaceholder, placeHolder);
			}

			// Each bind records which holder currently shows this item, so the item can reach its
			// visible row later.
			item.setLatestPlaceholder(placeHolder);
			item.updateViewByPlaceHolder(placeHolder, wholeSetting, position);
		}
		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// A position is disabled only if it appears in disableList; a null list leaves every row
		// enabled.
		return ((wholeSetting.disableList == null) || (!wholeSetting.disableList
				.contains(position)));
	}

	@Override
	public int getItemViewType(int position) {
		int result = 0;
		ItemBase item = getItem(position);
		if (item != null) {
			// The map was built from the full list at construction, including invisible items; a
			// layout ID not found in it falls back to view type 0.
			Integer viewTypeInt = mLayoutViewTypeMap.get(item
					.getSpecialLayoutId());
			result = (viewTypeInt != null) ? viewTypeInt : 0;
		}
		return result;
	}

	@Override
	public int getViewTypeCount() {
		// The count is the number of distinct layout IDs and is at least 1, because an empty list
		// still maps 0 to 0.
		return mLayoutViewTypeMap.size();
	}

	/**
	 * 渡されたアイテムのリストより、特化レイアウトIDとViewType番号のマッピングを作成します。<br>
	 * ViewType番号は、出現順に0,1,2,3...と割り当てます。
	 * リストが空の場合は、レイアウトID:0をViewType:0とします。
	 * 
	 * @param objects
	 *            対象のアイテムのリスト
	 * @return レイアウトIDとViewType番号のマッピング
	 */
	private HashMap<Integer, Integer> calcViewTypeCountByItemList(
			List<ItemBase> objects) {
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();

		// View types are assigned in order of first appearance; for example, items with layout IDs
		// 0, 5, 0, 7 give {0:0, 5:1, 7:2}, a count of 3.
		if ((objects != null) && (objects.size() > 0)) {
			ItemBase item = null;
			for (Iterator<ItemBase> iter = objects.iterator(); iter.hasNext();) {
				item = iter.next();
				if (result.containsKey(item.getSpecialLayoutId()) == false) {
					int layoutIndex = result.size();
					result.put(item.getSpecialLayoutId(), layoutIndex);
				}
			}
		} else {
			result.put(0, 0);
		}

		return result;
	}

	/**
	 * 現在設定されたVisible設定とアイテムのリストをもとに、 画面へ表示するアイテムのリストの更新を行います。
	 */
	private boolean updateVisibleObjects(ArrayList<ItemBase> objects) {
		boolean result = false;

		// A null list returns false, so doUpdateItemVisibleState skips the refresh after clear()
		// has dropped the original list.
		if (objects == null) {
			result = false;
		} else {
			// super.clear() is called rather than this.clear(), because the override would also
			// null mOriginalItems, which doUpdateItemVisibleState passes in here.
			super.clear();
			for (int i = 0; i < objects.size(); i++) {
				ItemBase item = objects.get(i);

				// Null items and hidden items are both left out of the displayed list.
				if ((item != null) && (item.getIsVisible() == true)) {
					add(item);
				}
			}

			result = true;
		}

		return result;
	}

	/**
	 * 与えられた(Visible反映済)インデックス番号(position)に対して、 内部のアイテムのリストで参照しているIndexを返します。<br>
	 * 
	 * @param position
	 *            表示されているリスト項目のIndex
	 * @return 表示対象外を含有したリスト、つまり元アイテムのリストでのIndex（該当なしの場合は-1）
	 */
	public int convertOriginalIndex(int position) {
		int result = -1; // 該当なし

		// The loop counts down the visible items in the original list. For visibility [true,
		// false, true] and position 1: index 0 is visible and position drops to 0, index 1 is
		// skipped, and index 2 is visible with position 0, so the result is 2. A position past the
		// last visible item returns -1.
		for (int i = 0; i < mOriginalItems.size(); i++) {
			ItemBase item = mOriginalItems.get(i);
			if (item.getIsVisible() == true) {
				if (position <= 0) {
					result = i;
					break;
				}
				position--;
			}
		}

		return result;
	}

	/**
	 * ItemBaseが保持している表示有無をもとに、画面への表示を更新します。
	 */
	public void doUpdateItemVisibleState() {
		// The notify call only follows a successful refilter, so the list view redraws from the
		// new visible set.
		if (updateVisibleObjects(mOriginalItems) == true) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		super.clear();
		// Nulling the original list makes any later doUpdateItemVisibleState call do nothing.
		mOriginalItems = null;
	}
}
