/*
 * A list row with a title and an editable text field. The typed value is kept in editTextValue
 * through a TextWatcher. The cell always uses the fixed cell_text_field layout.
 * createPlaceHolderByView resolves the title and EditText, and remembers the EditText weakly.
 * updateViewByPlaceHolder reloads title, value, enabled state, input type, length limit and hint
 * on every bind, then attaches this cell's watcher. Because views are recycled, each bind first
 * detaches the watcher the holder last recorded. finishUse later detaches the watcher from the
 * remembered EditText.
 */
package co.jp.brisarix.library.notification.dialog.item;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.lang.ref.WeakReference;

public class TableAlertTextFieldCell extends ItemBase
{
    private static final String TAG = "TableAlertTextFieldCell";

    // Activityの参照
    private WeakReference<Activity> mActRef = null;

    /** ＥｄｉｔＴｅｘｔの値の変更を監視するリスナー */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Runs on every edit, so editTextValue always mirrors the field's current text; the owner
        // reads the result from that field.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 表示データ変更
            editTextValue = String.format("%s", s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    // 各行に表示する文字列
    public String titleStr  = ""; //項目名
    public String hintStr   = ""; //ｴﾃﾞｨｯﾄﾃｷｽﾄの入力ﾋﾝﾄ
    /**
     * Holds the initial value before the view is bound and the edited value afterwards.
     */
    public String editTextValue = ""; //ｴﾃﾞｨｯﾄﾃｷｽﾄの入力された値
    // 有効,無効フラグ
    public Boolean enableFlg = false;
    // 最大文字数
    public int maxLength = 0;
    // 入力タイプ
    public Integer inputType = null;

    // コンストラクタ
    public TableAlertTextFieldCell(Activity act,Boolean enableFlg,  int keybordType){
        this.mActRef = new WeakReference<Activity>(act);
        // Unlike the other cells, the layout and view IDs here come from fixed resources, not from
        // the caller.
        setSpecialLayoutId(R.layout.cell_text_field);
        this.enableFlg = enableFlg;

        // The int is autoboxed, so inputType is non-null after construction and the input type is
        // applied on every bind.
        inputType = keybordType;
    }

    // EditTextのリスナーをクリアする
    private WeakReference<EditText> etRef = null;
    /**
     * Only the EditText from the most recent createPlaceHolderByView is reached; the watcher is
     * cleared only when that view is still alive.
     */
    @Override
    public void finishUse()
    {
        if(etRef!=null)
        {
            EditText et = etRef.get();
            if(et!=null)
            {
                et.removeTextChangedListener(mTextWatcher);
                mTextWatcher = null;
            }
        }
    }

    @Override
    public Object createPlaceHolderByView(View v) {
        Placeholder result = new Placeholder();

        result.tvTitle = (TextView) v.findViewById(R.id.textView);
        result.etItemValue = (EditText)v.findViewById(R.id.editTextd);
        // EditTextView参照取得
        etRef = new WeakReference<EditText>(result.etItemValue);
        return result;
    }

    @Override
    public void updateViewByPlaceHolder(Object placeHolderObj,
                                        ListWholeSetting wholeSetting, int position) {
        // Binding runs only for this class's holder and a non-null setting; anything else returns
        // silently.
        if(placeHolderObj!=null && placeHolderObj instanceof Placeholder && wholeSetting!=null){
            Placeholder placeHolder = (Placeholder)placeHolderObj;

            // TVCell1にタイトルテキストを設定する
            placeHolder.tvTitle.setText(titleStr);

            // TVCell1のフォントサイズを設定する
            placeHolder.tvTitle.setTextSize(wholeSetting.scale * 20.0F);

            if (wholeSetting.isEllipsize) {
                //１行数で省略調整
                setTextViewEllipsize(placeHolder.tvTitle);
            }


            //エディットテキストのフォントサイズを設定する
            placeHolder.etItemValue.setTextSize(wholeSetting.scale * 20.0F);
            // A recycled EditText may still carry another row's watcher; it goes before the text
            // is loaded, so that row's value is not overwritten.
            placeHolder.etItemValue.removeTextChangedListener(placeHolder.textWatcher);
            // 入力値をEditTextに表示させる
            placeHolder.etItemValue.setText(editTextValue);
            // 表示させる場所
            placeHolder.etItemValue.setGravity(Gravity.RIGHT);

            // 有効,無効を設定する
            placeHolder.etItemValue.setEnabled(enableFlg);
            //文字色を灰色にする。
            placeHolder.etItemValue.setTextColor(Color.GRAY);
            //エディットテキストのリスナーを設定する
            placeHolder.etItemValue.removeTextChangedListener(mTextWatcher);
            // Removing first avoids attaching the same watcher twice when one view is rebound to
            // the same cell.
            placeHolder.etItemValue.addTextChangedListener(mTextWatcher);
            // Recording the watcher lets the next bind of this recycled view detach it before
            // loading another row's text.
            placeHolder.textWatcher = mTextWatcher;
            // A null inputType keeps the EditText's current input type.
            if (inputType != null) {
                //入力タイプを設定する
                placeHolder.etItemValue.setInputType(inputType);
            }

            // A maxLength of 0 means no limit is set; any positive value, for example 10, installs
            // a LengthFilter of 10 characters.
            if (maxLength != 0) {
                // 編集可能文字数を制限する。
                InputFilter[] filters1 = new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
                // setFilters replaces every existing filter rather than adding to them.
                placeHolder.etItemValue.setFilters(filters1);
            }

            if (hintStr != null && hintStr.length() > 0) {
                //エディットテキストにヒントを設定する
                placeHolder.etItemValue.setHint(hintStr);
            }else {
                // An empty or null hintStr clears the hint, so a recycled view does not show
                // another row's hint.
                placeHolder.etItemValue.setHint("");
            }
        }
    }

    //--------------------------　　　　　内部クラス　　　　　-------------------------------------
    //##############################################################################
    // ListViewHolder <PlaceHolder>
    //##############################################################################
    private static class Placeholder{
        public TextView tvTitle = null;
        public EditText etItemValue = null;
        /**
         * The watcher attached by the last bind, kept so the next bind can remove it.
         */
        public TextWatcher textWatcher = null;
    }
}
