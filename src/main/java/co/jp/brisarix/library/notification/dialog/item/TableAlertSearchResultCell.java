/*
 * Shows a list row with two text lines and an icon, using a layout and three view IDs supplied by
 * the caller. The public fields titleStr1, titleStr2 and iconResource are set by the owner before
 * the row is drawn. createPlaceHolderByView resolves the three views once per inflated view into a
 * holder. updateViewByPlaceHolder copies the current field values into that holder on each bind.
 * Both lines get the same scaled font size and the same ellipsize rule.
 */
package co.jp.brisarix.library.notification.dialog.item;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;

import java.lang.ref.WeakReference;

public class TableAlertSearchResultCell extends ItemBase {
    private static final String TAG = "TableAlertSearchResultCell";

    // Activityの参照
    private WeakReference<Activity> mActRef = null;

    // 各行に表示する文字列
    public String titleStr1 = null;  // 1行目
    /**
     * Both strings go to setText as they are, so a null value shows as an empty line.
     */
    public String titleStr2 = null;  // ２行目
    // 各行に表示するアイコン
    public int iconResource = 0;
    // レイアウトファイルのID
    private int mLayoutXmlId = 0;
    // textView1のID
    private int mtitle1Id = 0;
    // textView2のID
    private int mtitle2Id = 0;
    // imageViewのID
    private int mimageId = 0;


    // コンストラクタ
    public TableAlertSearchResultCell(Activity act, int layoutXmlId,
                                      int title1, int title2, int imageId) {
        // The constructor stores only IDs; the views themselves are looked up later, per inflated
        // view.
        this.mActRef = new WeakReference<Activity>(act);
        this.mLayoutXmlId = layoutXmlId;
        this.mtitle1Id = title1;
        this.mtitle2Id = title2;
        this.mimageId = imageId;

        // Tells the base class which layout to inflate for this item.
        setSpecialLayoutId(this.mLayoutXmlId);
    }

    @Override
    public Object createPlaceHolderByView(View v) {
        Placeholder result = new Placeholder();

        // The three lookups are independent, so a missing ID leaves only that holder field null.
        result.tvTitle1= (TextView) v.findViewById(this.mtitle1Id);
        result.tvTitle2= (TextView) v.findViewById(this.mtitle2Id);
        result.image = (ImageView) v.findViewById(this.mimageId);
        return result;
    }

    @Override
    public void updateViewByPlaceHolder(Object placeHolderObj,
                                        ListWholeSetting wholeSetting, int position) {
        // Updates happen only when the holder was made by this class and a whole-list setting is
        // given; other cases return without touching the view.
        if(placeHolderObj!=null && placeHolderObj instanceof Placeholder && wholeSetting!=null){
            Placeholder placeHolder = (Placeholder)placeHolderObj;

            // TVCell1にタイトルテキストを設定する
            placeHolder.tvTitle1.setText(titleStr1);

            // TVCell1のフォントサイズを設定する
            placeHolder.tvTitle1.setTextSize(wholeSetting.scale * 20.0F);

            // Ellipsizing is decided per bind from the shared setting, so turning isEllipsize on
            // affects every row on its next update.
            if (wholeSetting.isEllipsize) {
                //１行数で省略調整
                setTextViewEllipsize(placeHolder.tvTitle1);
            }

            // TVCell2にタイトルテキストを設定する
            placeHolder.tvTitle2.setText(titleStr2);
            // TVCell2のフォントサイズを設定する
            placeHolder.tvTitle2.setTextSize(wholeSetting.scale * 20.0F);


            // Same rule as the first line, applied separately so each line is shortened on its
            // own.
            if (wholeSetting.isEllipsize) {
                //１行数で省略調整
                setTextViewEllipsize(placeHolder.tvTitle2);
            }

            //ImageViewに画像を設定する
            placeHolder.image.setImageResource(iconResource);
        }
    }

    //--------------------------　　　　　内部クラス　　　　　-------------------------------------
    //##############################################################################
    // ListViewHolder <PlaceHolder>
    //##############################################################################
    private static class Placeholder{
        /**
         * The first text line, resolved from mtitle1Id.
         */
        public TextView tvTitle1 = null;
        public TextView tvTitle2 = null;
        /**
         * Receives iconResource on each bind; the default 0 is passed through unchanged.
         */
        public ImageView image = null;
    }
}
