/*
 * Displays a read-only list row with an icon and a name, both taken from the public mSubtypeInfo,
 * which the owner fills before the list draws the row. The layout and its two view ids are fixed
 * in the constructor. createPlaceHolderByView caches the two views, and updateViewByPlaceHolder
 * copies the icon resource, the text and the scaled text size into them. No click handling is
 * attached.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.library.notification.spinner.Spinner1LineData;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.lang.ref.WeakReference;

/**
 * サブタイプのアイコンと名前を表示するセル
 */
public class SubtypeCell extends ItemBase {
    final static private String TAG = "SubtypeCell";

    private WeakReference<Activity> mActRef = null;                   // 親アクティビティへの参照
    private int mLayoutXmlId = 0;                                     // このセルのレイアウトのリソースId
    private int mSubtypeIconId = 0;
    private int mSubtypeTextId = 0;
    /**
     * Public and read on every updateViewByPlaceHolder, so replacing or editing it takes effect
     * the next time the row is redrawn.
     */
    public Spinner1LineData mSubtypeInfo = null;



    /**
     * ビューとで関連付けられるPlaceHolder
     */
    private static class Placeholder {
        public ImageView subTypeIcon = null;
        public TextView subTypeText = null;
    }

    /**
     *	コンストラクタ
     */
    public SubtypeCell(Activity act) {
        mActRef = new WeakReference<Activity>(act);
        mLayoutXmlId = R.layout.cell_subtype_text;
        mSubtypeIconId = R.id.subtype_icon;
        mSubtypeTextId = R.id.subtype_name;
        mSubtypeInfo = new Spinner1LineData();
        // Tells the list base class to inflate cell_subtype_text for this row.
        setSpecialLayoutId(mLayoutXmlId);
    }

    /**
     * 新規のビューを作成する際に呼ばれるメソッド。派生クラスでこのメソッドをオーバーライドする。
     * @return PlaceHolderクラス。ビューのフィールドを保持するクラス。
     */
    @Override
    public Object createPlaceHolderByView(View v) {
        Placeholder result = new Placeholder();
        result.subTypeIcon = (ImageView)v.findViewById(mSubtypeIconId);
        result.subTypeText = (TextView)v.findViewById(mSubtypeTextId);
        return result;
    }

    /**
     * 新規に作成した、または使いまわされ中身をアップデートする必要がある場合に呼ばれるメソッド
     * @param placeHolderObj createPlaceHolderByViewで作成したPlaceHolderクラス
     */
    @Override
    public void updateViewByPlaceHolder(Object placeHolderObj,ListWholeSetting wholeSetting,int position) {
        // A placeholder of any other type, or a missing list setting, leaves the view untouched.
        if ((placeHolderObj != null) && (placeHolderObj instanceof Placeholder) && (wholeSetting != null)) {
            Placeholder placeHolder = (Placeholder) placeHolderObj;

            placeHolder.subTypeIcon.setImageResource(mSubtypeInfo.iconResId);
            placeHolder.subTypeText.setText(mSubtypeInfo.pstrString);
            // Uses the same scaled title size as the OneItemCell rows, so both kinds of row line
            // up in one list.
            placeHolder.subTypeText.setTextSize(CommonConstant.SIZE_ROW_TITLE * wholeSetting.scale);
            if (wholeSetting.isEllipsize) {
                setTextViewEllipsize(placeHolder.subTypeText);
            }
        }
    }
}
