/*
 * Provides a list row with a title and a single button that opens a picker dialog for editing the
 * row's value. The list calls createPlaceHolderByView once per new view to cache its child views,
 * then calls updateViewByPlaceHolder whenever the row is shown; that call copies titleStr,
 * btnTitleStr and enableFlg into those views and wires the click listener. A click builds the
 * picker entries from onCreatePickerData. On OK it passes the selected item to onSelectedPicker
 * and writes the result to the button. Subclasses supply both hooks.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.DialogButtonSetting;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.notification.picker.PickerDialog;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class OneItemCell extends ItemBase {
    final static private String TAG = "OneItemCell";

    /**
     * Held weakly so the row does not keep the activity alive; get() returns null once the
     * activity is collected, and that is the value the picker dialog then receives.
     */
    private WeakReference<Activity> mActRef = null;                   // 親アクティビティへの参照
    private int mLayoutXmlId = 0;                                     // このセルのレイアウトのリソースId
    private int mTextViewId = 0;                                      // ボタンの横のテキストViewのリソースId
    private int mButtonId = 0;                                        // ボタンのリソースId
    /**
     * Resource id of the row's outer layout, which gets the same click listener as the button
     * while the row is enabled.
     */
    private int mBaseLayoutId = 0;

    public String titleStr = null;                                    // この項目のtitleに表示する文字列
    public String btnTitleStr = null;                                 // この項目のボタンに表示する文字列
    /**
     * Controls both the button's enabled state and whether tapping anywhere on the row opens the
     * picker. It is read on each updateViewByPlaceHolder, so a change shows on the next redraw.
     */
    public Boolean enableFlg = false;                                // 編集可能フラグ

    /**
     * ビューとで関連付けられるPlaceHolder
     */
    private static class Placeholder {
        public TextView titleText = null;
        public Button itemButton = null;
        public View baseLayout = null;			// 本体のレイアウト部、ボタン自体も関係するのでこちらをクリックするようにする
    }

    /**
     *	コンストラクタ
     */
    public OneItemCell(Activity act, int layoutXmlId, int textViewId, int buttonId, Boolean enableFlg,int baseLayoutId) {
        mActRef = new WeakReference<Activity>(act);
        mLayoutXmlId = layoutXmlId;
        mTextViewId = textViewId;
        mButtonId  = buttonId;
        this.enableFlg = enableFlg;
        mBaseLayoutId = baseLayoutId;
        // Tells the list base class which layout to inflate for this row.
        setSpecialLayoutId(mLayoutXmlId);
    }

    /**
     * 新規のビューを作成する際に呼ばれるメソッド。派生クラスでこのメソッドをオーバーライドする。
     * @return PlaceHolderクラス。ビューのフィールドを保持するクラス。
     */
    @Override
    public Object createPlaceHolderByView(View v) {
        // Looks up the child views once so that recycled rows can be refilled without repeated
        // findViewById calls.
        Placeholder result = new Placeholder();

        result.titleText = (TextView) v.findViewById(mTextViewId);
        result.itemButton = (Button) v.findViewById(mButtonId);
        result.baseLayout = v.findViewById(mBaseLayoutId);

        return result;
    }

    /**
     * 新規に作成した、または使いまわされ中身をアップデートする必要がある場合に呼ばれるメソッド
     * @param placeHolderObj createPlaceHolderByViewで作成したPlaceHolderクラス
     */
    @Override
    public void updateViewByPlaceHolder(Object placeHolderObj,ListWholeSetting wholeSetting,int position) {
        // A placeholder of any other type, or a missing list setting, leaves the recycled view
        // unchanged.
        if ((placeHolderObj != null) && (placeHolderObj instanceof Placeholder) && (wholeSetting != null)) {
            Placeholder placeHolder = (Placeholder) placeHolderObj;

            placeHolder.titleText.setText(titleStr);
            // The base size is 20 (SIZE_ROW_TITLE, SIZE_BUTTON), scaled per list; for example, scale 1.5 gives 30.
            placeHolder.titleText.setTextSize(CommonConstant.SIZE_ROW_TITLE * wholeSetting.scale);
            if (wholeSetting.isEllipsize) {
                setTextViewEllipsize(placeHolder.titleText);
            }
            placeHolder.itemButton.setText(btnTitleStr);
            placeHolder.itemButton.setTextSize(CommonConstant.SIZE_BUTTON * wholeSetting.scale);
            placeHolder.itemButton.setEnabled(enableFlg);
            placeHolder.itemButton.setTextColor(Color.GRAY);

            if (wholeSetting.isEllipsize) {
                setTextViewEllipsize(placeHolder.itemButton);
            }

            //ボタンにリスナをセット
            placeHolder.itemButton.setOnClickListener(mBtnClickListener);

            //ボタンが有効な場合は、基本レイアウトにもセット。ボタンが無効の場合は、nullパターンあり。
            if (enableFlg) {
                placeHolder.baseLayout.setOnClickListener(mBtnClickListener);
            } else {
                // Clearing matters on recycled views: a view that belonged to an enabled row would
                // otherwise keep opening the picker after being reused for a disabled one.
                placeHolder.baseLayout.setOnClickListener(null);
            }
        }
    }

    /**
     * Pickerのデータを返す
     */
    public ArrayList<Picker1LineData> onCreatePickerData() {
        // Base rows offer an empty picker; subclasses return their own entries.
        ArrayList<Picker1LineData> temp = new ArrayList<Picker1LineData>();

        return temp;
    }


    /**
     * タイトル取得
     * @return カスタムしたタイトル
     */
    public String getTitleStr() {
        return null;
    }

    /**
     * Picker1Lineで選択された項目をセットするメソッド。
     * 実装方法を変更するには、派生クラスでこのメソッドをオーバーライドする。
     * @param pLineItem Picker1Lineで選択されたアイテム。NULLはキャンセルを意味する
     * @return ボタンに表示する文字列
     */
    protected String onSelectedPicker(Picker1LineData pLineItem) {
        // The base version returns an empty string, which the OK handler writes to the button.
        // Subclasses return null to keep the current text.
        return "";
    }

    //ボタンクリック時の処理
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final View vTarget = v;
            final PickerDialog pickerDialog;

            //override function で Picker1LineDataを作成。
            final ArrayList<Picker1LineData> pickerDataAry = onCreatePickerData();
            // A new dialog is built on each click from the current picker data, with OK and cancel
            // labels taken from resources. The OnClickListener below handles both buttons.
            pickerDialog = new PickerDialog(mActRef.get()," ",
                        pickerDataAry,
                        new DialogButtonSetting(ApplicationUtil.getResString(R.string.button_ok),
                                ApplicationUtil.getResString(R.string.button_cancel),
                                null),
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                CommonLogging.logger(1,TAG,"dismiss");
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        CommonLogging.logger(1, TAG, "ok clicked");
                                        if (dialog instanceof PickerDialog) {
                                            PickerDialog pkDlg = (PickerDialog) dialog;
                                            Picker1LineData data = pkDlg.getSelectItem();
                                            String title = onSelectedPicker(data);
                                            // A null result keeps the previous btnTitleStr, which
                                            // is still written back to the button below.
                                            if (title != null) {
                                                btnTitleStr = title;
                                            }
                                            //タイトル変更
                                            Button btnTarget = null;
                                            // The click may come from the button itself or from
                                            // the row's base layout. In the second case the button
                                            // is looked up inside the clicked view by mButtonId.
                                            // The text is set on the live view so the change shows
                                            // without a list redraw, while btnTitleStr keeps it
                                            // for later redraws.
                                            if (vTarget instanceof Button) {
                                                btnTarget = (Button) vTarget;
                                            } else if (vTarget instanceof View) {
                                                btnTarget = (Button) vTarget.findViewById(mButtonId);
                                            }
                                            if (btnTarget != null) {
                                                btnTarget.setText(btnTitleStr);
                                            } else {
                                                CommonLogging.logger(0, TAG, "btnTarget == null");
                                            }
                                        }
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        CommonLogging.logger(1, TAG, "cancel clicked");
                                        break;
                                }
                                // Every button, not only OK and cancel, ends by closing the
                                // dialog.
                                dialog.dismiss();
                            }
                        });
            pickerDialog.show();
        }
    };

}
