/*
 * Shows one string as a list row, using a layout and TextView ID supplied by the caller. The
 * constructor records the IDs and passes the layout to the base class. createPlaceHolderByView
 * looks the TextView up once and keeps it in a holder. updateViewByPlaceHolder then fills that
 * holder with commonStr, sized by the list-wide scale. So findViewById runs when a holder is
 * built, not on every update.
 */
package co.jp.brisarix.library.notification.dialog.item;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;

import java.lang.ref.WeakReference;

public class TableAlertCommonTextViewCell extends ItemBase
{
    private static final String TAG = "TableAlertCommonTextViewCell";

    // Activityの参照
    private WeakReference<Activity> mActRef = null;

    // レイアウトファイルのID
    private int mLayoutXmlId = 0;
    // textViewのID
    private int mTextViewId = 0;
    // 表示する中央文字
    public String commonStr = null;

    // コンストラクタ
    public TableAlertCommonTextViewCell(Activity act, int layoutXmlId,  int textViewId){
        this.mActRef = new WeakReference<Activity>(act);
        this.mLayoutXmlId = layoutXmlId;
        this.mTextViewId = textViewId;

        // Registers the caller's layout with the base class, so rows of this item use it instead
        // of a default layout.
        setSpecialLayoutId(this.mLayoutXmlId);
    }

    @Override
    public Object createPlaceHolderByView(View v) {
        Placeholder result = new Placeholder();

        // If mTextViewId is not found under v, the holder keeps a null TextView.
        result.tvCommon= (TextView) v.findViewById(this.mTextViewId);

        return result;
    }

    @Override
    public void updateViewByPlaceHolder(Object placeHolderObj,
                                        ListWholeSetting wholeSetting, int position) {
        // A null holder, a holder of another class or a null setting leaves the row untouched.
        // Otherwise the text size is 20 times scale in sp, so a scale of 1.5 gives 30 sp.
        if(placeHolderObj!=null && placeHolderObj instanceof Placeholder && wholeSetting!=null){
            Placeholder placeHolder = (Placeholder)placeHolderObj;

            // Set Text.
            placeHolder.tvCommon.setText(commonStr);

            // Set Text size
            placeHolder.tvCommon.setTextSize(20.0F * wholeSetting.scale);

            // Ellipsize?
            if(wholeSetting.isEllipsize){
                // １行数で省略調整
                setTextViewEllipsize(placeHolder.tvCommon);
            }
        }
    }

    //--------------------------　　　　　内部クラス　　　　　-------------------------------------
    //##############################################################################
    // ListViewHolder <PlaceHolder>
    //##############################################################################
    private static class Placeholder{
        /**
         * Filled by createPlaceHolderByView and read on every later update of the same view.
         */
        public TextView tvCommon = null;
    }
}
