/*
 * Shows a magnetic deviation value as a one-button row whose picker offers the shared deviation
 * list with the current value preselected. The value is kept packed as angle*256+direction. The
 * constructor and changeMagdevValue turn it into button text, while an OK choice in the picker
 * stores the new value and reports it to the listener together with wptFixedId.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;

import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.notification.pickerdialog.Picker1LineDataMagneticDeviation;
import co.jp.brisarix.rsavi1i.notification.pickerdialog.PickerDialogHelper;

import java.util.ArrayList;

/*
 * 磁気偏差の項目を表すクラス
 */
public class MagDevCell extends OneItemCell {

	/**
	 * Passed back unchanged in every onChangeMagDev callback, so the listener can tell which
	 * waypoint entry the change belongs to.
	 */
	public int wptFixedId;

	public interface MagDevCellListener {
		public void onChangeMagDev(int wptFixedId,int magdev);								//磁気偏差を変更
	}
	private MagDevCellListener mMagdevListener = null;				//magdev 変更時のリスナ

	private int mMagdev = 0;

	/**
	 * コンストラクタ
	 * @param magdev 設定する磁気偏差（角度*256+方向）
	 * @param enableFlg 編集可能か？
	 * @param fixedId WPTリストに設定されたID
	 */
	public MagDevCell(Activity act, int magdev, Boolean enableFlg,int fixedId) {
		super(act,R.layout.cell_1item_button,R.id.textView,R.id.itemButton,enableFlg,R.id.baseLayout);
		mMagdev = magdev;
		Picker1LineDataMagneticDeviation magdevCurrent = Picker1LineDataMagneticDeviation.lineDataByMagDev(mMagdev);

		wptFixedId = fixedId;
		btnTitleStr = magdevCurrent.pstrString;
	}

	/**
	 * magdev 変更時のリスナを登録
	 */
	public void setmMagdevListener(MagDevCellListener listener) {
		mMagdevListener = listener;
	}

    /**
	 * Pickerのデータを返す
     */
    public ArrayList<Picker1LineData> onCreatePickerData() {
		// Returns the shared cached list from PickerDialogHelper, with only the entry equal to
		// mMagdev flagged as selected.
		return PickerDialogHelper.getMagneticSelectionAryWithInit(mMagdev);
    }

	/**
	 * タイトル取得
	 * @return カスタムしたタイトル
	 */
	public String getTitleStr() {
		return ApplicationUtil.getResString(R.string.edit_wpt_mag);
	}

	/**
	 * Picker1Lineで選択された項目をセットするメソッド。
	 * 実装方法を変更するには、派生クラスでこのメソッドをオーバーライドする。
	 * @param pLineItem Picker1Lineで選択されたアイテム。NULLはキャンセルを意味する
	 * @return ボタンに表示する文字列
	 */
	protected String onSelectedPicker(Picker1LineData pLineItem) {
		String retStr = null;

		// Called from the OK handler in OneItemCell. A null item returns null, which leaves the
		// button text as it was and fires no callback.
		if (pLineItem == null) {
		} else {
			Picker1LineDataMagneticDeviation magdevData = (Picker1LineDataMagneticDeviation) pLineItem;
			mMagdev = magdevData.magDevValue;

			//リスナが初期化されているなら、コールバック
			if (mMagdevListener != null) {
				// The listener runs before the returned string is written to the button.
				mMagdevListener.onChangeMagDev(wptFixedId, mMagdev);
			}
			retStr = magdevData.pstrString;
		}

		return retStr;
	}


	public int getmMagdev() {
		return mMagdev;
	}

	/**
	 * Changes only the stored value and btnTitleStr. The listener is not called, and the shown
	 * button picks up the new text the next time the list redraws the row.
	 */
	public void changeMagdevValue(int magdev) {
		// 磁気偏差値を変更し、ボタン表示文字列も更新する
		mMagdev = magdev;
		Picker1LineDataMagneticDeviation magdevCurrent = Picker1LineDataMagneticDeviation.lineDataByMagDev(mMagdev);
		btnTitleStr = magdevCurrent.pstrString;
	}
}
