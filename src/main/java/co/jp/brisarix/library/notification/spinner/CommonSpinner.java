/*
 * Shows a spinner whose rows are built from a list of Spinner1LineData items, each row filled with
 * an optional icon and a text label through an inner adapter. Row layout and view IDs come from
 * this instance's values when setCustomLayout gave a non-zero layout ID, and otherwise from the
 * process-wide values set by setResourceIds. One of these must be set before setLineItems. On each
 * selection the items' selectDataFlg flags are rewritten so that only the chosen row is true, and
 * then the registered listener is told. The text size is held by the spinner and handed to every
 * new adapter.
 */
package co.jp.brisarix.library.notification.spinner;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.jp.brisarix.library.util.CommonLogging;

import java.util.ArrayList;

/*
 * スピナーの表示内容（アイコンと名前）を扱うコモンクラス。
 *  レイアウトに関しては、独自のレイアウトを作成した場合は、setCustomLayout()でIDを登録する。
 */

public class CommonSpinner extends AppCompatSpinner {
    private static final String TAG = "CommonSpinner";

    /**
     * Shared by every instance that has no custom layout. A zero image or text ID makes getView
     * skip that child view.
     */
    private static int s_commonLayoutId = 0;
    private static int s_commonImageViewId = 0;
    private static int s_commonTextViewId = 0;
    /**
     * Common Spinner用のレイアウトIDをセットする。
     * これで設定したレイアウトIDは、setCustomLayout()を呼び出さないインスタンスについて有効になる。
     * @param layoutId
     * @param imgViewId
     * @param txtViewId
     */
    public static void setResourceIds(int layoutId, int imgViewId, int txtViewId) {
        s_commonLayoutId = layoutId;
        s_commonImageViewId = imgViewId;
        s_commonTextViewId = txtViewId;
    }


    public CommonSpinner(Context context) {
        super(context);
    }
    public CommonSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no listener, a selection still rewrites the items' flags and only the callback is
     * skipped.
     */
    private CommonSpinnerListener mListener = null;
    public interface CommonSpinnerListener {
        public void onSelected(int index, Spinner1LineData line);
    }
    public void setListener(CommonSpinnerListener listener) {
        mListener = listener;
    }

    /**
     * A non-zero mCustomLayoutId overrides the static IDs for this instance alone, and getView
     * takes all three custom IDs together as one set.
     */
    private int mCustomLayoutId = 0, mCustomImageViewId =0, mCustomTextViewId = 0;
    public void setCustomLayout(int customLayoutId, int customImgViewId, int customTxtViewId) {
        mCustomLayoutId = customLayoutId;
        mCustomImageViewId = customImgViewId;
        mCustomTextViewId = customTxtViewId;
    }

    /**
     * The new adapter keeps a reference to the caller's list, so later changes to that list appear
     * after notifyDataSetChanged. It also takes the spinner's current mTextSize.
     */
    public void setLineItems(ArrayList<Spinner1LineData> spinnerItems) {
        CommonSpinnerAdapter adp = new CommonSpinnerAdapter(getContext(), spinnerItems, mTextSize);
        setAdapter(adp);
        setOnItemSelectedListener(mItemSelectedListener);
        // Reapplies the current position against the newly set adapter now that the selection
        // listener is attached.
        setSelection(getSelectedItemPosition(), true);
        adp.notifyDataSetChanged();
    }
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            CommonLogging.logger(1, TAG,
                    String.format("item onItemSelected(%d)", id));

            // Marks the selected position true and every other non-null item false. For example,
            // choosing position 2 of 4 leaves the flags false, false, true, false.
            CommonSpinnerAdapter adp = (CommonSpinnerAdapter) getAdapter();
            int max = adp.getCount();
            for (int ix=0; ix < max; ix++) {
                final Spinner1LineData data = (Spinner1LineData) adp.getItem(ix);
                if (data != null) {
                    data.selectDataFlg = (ix == position);
                }
            }
            if (mListener != null) {
                // getItem returns null for an index at or past the list size, so the listener can
                // receive a null item.
                final Spinner1LineData data = (Spinner1LineData) getAdapter().getItem(position);
                mListener.onSelected(position, data);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            CommonLogging.logger(1, TAG, "item onNothingSelected");
        }
    };

    /**
     * CommonSpinnerAdapterクラス
     */
    private class CommonSpinnerAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private ArrayList<Spinner1LineData> mItems = null;
        /**
         * Used when the constructor receives a size of zero or less. The spinner's own default of
         * 10 is positive, so it replaces this value.
         */
        private float mTextSize = 15;

        /**
         * CommonSpinnerAdapterのコンストラクタ
         * @param con Context
         * @param items スピナーデータ
         * @param textSize 文字サイズ（0以下の場合は既定値）
         */
        public CommonSpinnerAdapter(final Context con, final ArrayList<Spinner1LineData> items, float textSize) {
            mInflater = LayoutInflater.from(con);
            mItems = items;
            if (0 < textSize)
                mTextSize = textSize;
        }

        /**
         * getCountメソッド
         * @return int
         */
        @Override
        public int getCount() {
            return (mItems != null ? mItems.size() : 0);
        }

        /**
         * getItemメソッド
         * @param i position
         * @return Object
         */
        @Override
        public Object getItem(final int i) {
            // Indexes at or past the list size yield null instead of throwing.
            return (mItems != null && mItems.size() > i ? mItems.get(i) : null);
        }

        /**
         * getItemIdメソッド
         * @param i position
         * @return long
         */
        @Override
        public long getItemId(final int i) {
            // The item ID is the position itself, or 0 when the position is at or past the list
            // size.
            return (mItems != null && mItems.size() > i ? i : 0);
        }

        /**
         * getViewメソッド
         * @param position position
         * @param contentView 項目レイアウト
         * @param parent ViewGroup
         * @return View
         */
        @Override
        public View getView(final int position, View contentView, final ViewGroup parent) {
            View retView = null;
            // Returns null when the position is past the list or the item there is null.
            if (mItems != null && mItems.size() > position) {
                final Spinner1LineData item = mItems.get(position);
                if (item != null) {
                    int layoutId = 0, imgViewId = 0, txtViewId = 0;
                    if (mCustomLayoutId != 0) {
                        layoutId = mCustomLayoutId;
                        imgViewId = mCustomImageViewId;
                        txtViewId = mCustomTextViewId;
                    } else {
                        layoutId = s_commonLayoutId;
                        imgViewId = s_commonImageViewId;
                        txtViewId = s_commonTextViewId;
                    }

                    // A recycled row is reused as is. A new one is inflated without a parent only
                    // when none is given.
                    if (contentView == null) {
                        contentView = mInflater.inflate(layoutId, null);
                    }

                    if (imgViewId != 0) {
                        final ImageView imgView = (ImageView)contentView.findViewById(imgViewId);
                        // An icon ID of 0 hides the image with INVISIBLE, which keeps its space in
                        // the row so the labels stay aligned.
                        if (item.iconResId != 0) {
                            imgView.setImageResource(item.iconResId);
                            imgView.setVisibility(View.VISIBLE);
                        } else {
                            imgView.setVisibility(View.INVISIBLE);
                        }
                    }
                    if (txtViewId != 0) {
                        final TextView txtView = (TextView)contentView.findViewById(txtViewId);
                        txtView.setText(item.pstrString);
                        // TextView.setTextSize(float) treats the value as scaled sp units.
                        txtView.setTextSize(mTextSize);
                    }
                    retView = contentView;
                }
            }
            return retView;
        }

        @Override
        public View getDropDownView ( int position, View convertView, ViewGroup parent ) {
            // BaseAdapter's default drop-down view comes from getView. The text view found with
            // the static ID is then forced visible.
            View v = super.getDropDownView(position, convertView, parent);
            TextView tv = (TextView) v.findViewById(s_commonTextViewId);
            if(tv != null) tv.setVisibility(View.VISIBLE);
            return v;
        }

        public void setTextSize(float txtSize) {
            mTextSize = txtSize;
        }
        public float getTextSize () {
            return mTextSize;
        }

    }

    /**
     * setTextSize refreshes an existing adapter only when the size differs. Notifying a data
     * change redraws the rows at the new size.
     */
    private float mTextSize = 10;
    public void setTextSize(float textSize) {
        // The value is stored even when no adapter exists yet, so the next setLineItems passes it
        // to the new adapter.
        mTextSize = textSize;

        CommonSpinnerAdapter adp = (CommonSpinnerAdapter) getAdapter();
        if (adp != null) {
            if (adp.getTextSize() != mTextSize) {
                adp.setTextSize(mTextSize);
                setSelection(getSelectedItemPosition(), true);
                adp.notifyDataSetChanged();
            }
        }
    }
}
