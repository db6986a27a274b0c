/*
 * An AlertDialog whose content is a number picker built from a list of Picker1LineData. Layout and
 * picker IDs live in static fields, so setResourceId must run before any dialog is constructed.
 * The constructor inflates the layout, builds a scaled title, scales direct TextView children and
 * fills the picker from the list. It then adds the buttons whose names are non-empty, all sharing
 * one click listener. getSelectItem maps the picker's current index back to the same list, so the
 * list must not change while the dialog is shown.
 */
package co.jp.brisarix.library.notification.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.DialogButtonSetting;
import co.jp.brisarix.library.util.DialogUtil;
import co.jp.brisarix.library.util.DisplayUtil;

import java.util.List;

/** Number Pickerを持つAlertDialog */
public class PickerDialog extends AlertDialog
{
    /** レイアウトファイルのID */
    private static int s_layoutId = 0;

    /** Number PickerのID */
    private static int s_pickerViewId = 0;

    /** 自身のレイアウト */
    private LinearLayout mLayout = null;

    /** Number Pickerのデータ群 */
    private List<Picker1LineData> mLineDatas = null;


    /** コンストラクタ */
    public PickerDialog(Activity context, String titleStr, List<Picker1LineData> datas,
                        DialogButtonSetting buttonSetting,
                        DialogInterface.OnDismissListener dismissListener,
                        DialogInterface.OnClickListener clickListener) {
        // Every piece of dialog setup below depends on this call running first.
        super(context);
        // The caller's list is kept by reference; getSelectItem indexes into this same list.
        mLineDatas = datas;

        // 親レイアウトをインフレート
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the static s_layoutId; if setResourceId was not called first, it is still 0.
        mLayout = (LinearLayout) inflater.inflate(s_layoutId, null);

        // スケール率を取得する
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        float scale = DisplayUtil.getScaledPixels(context, windowMgr);
        // スケールピクセルの算出
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;

        // タイトルテキストサイズの設定
        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(titleStr);
        // AbsoluteSizeSpan takes pixels, so the base size is multiplied by scaledDensity. For
        // example, SIZE_TITLE (28) × 1.0 × 2.0 gives 56 px.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int)
                (CommonConstant.SIZE_TITLE * scale * scaledDensity));
        // The span covers the whole title, from 0 to its length, so every character gets the same
        // size.
        ssBuilder.setSpan(span, 0, ssBuilder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        setTitle(ssBuilder);

        // ダイアログが画面外タッチで消えないように設定する。
        setCancelable(false);

        // 自身のレイアウトをダイアログに設定する。
        setView(mLayout);

        // スケールアップ開始
        for (int i = 0; i < mLayout.getChildCount(); i++) {
            // 項目ビューを取り出す
            View itemView = mLayout.getChildAt(i);
            // Only direct children are checked, so TextViews nested inside other groups keep their
            // own size.
            if (itemView instanceof TextView == true) {
                // テキストビューの場合はフォントサイズを設定してスケールアップする
                TextView tv = (TextView) itemView;
                // setTextSize takes sp, so the scale is applied without scaledDensity here, unlike
                // the title span.
                tv.setTextSize(CommonConstant.SIZE_NUMBER_PICKER * scale);
            }
        }

        // Number Pickerの設定
        setNumberPicker();

        // ダイアログボタンを設定する
        if (buttonSetting != null) {
            // A button is added only for a non-null, non-empty name. All buttons share
            // clickListener, which tells them apart by the which argument.
            if (buttonSetting.mPositiveName != null && buttonSetting.mPositiveName.length() > 0) {
                setButton(DialogInterface.BUTTON_POSITIVE, buttonSetting.mPositiveName, clickListener);
            }
            if (buttonSetting.mNegativeName != null && buttonSetting.mNegativeName.length() > 0) {
                setButton(DialogInterface.BUTTON_NEGATIVE, buttonSetting.mNegativeName, clickListener);
            }
            if (buttonSetting.mNeutralName != null && buttonSetting.mNeutralName.length() > 0) {
                setButton(DialogInterface.BUTTON_NEUTRAL, buttonSetting.mNeutralName, clickListener);
            }
        }

        // ダイアログが閉じられる場合のハンドラを設定する
        setOnDismissListener(dismissListener);

        // ボタンのスケールを設定する。
        DialogUtil.setDlgButtonScale(this, context);
    }


    /**
     * リソースIDを設定する。
     *
     * @param layoutId       親レイアウトID
     * @param pickerViewId   Number PickerのID
     */
    public static void setResourceId(int layoutId, int pickerViewId)
    {
        s_layoutId = layoutId;
        s_pickerViewId = pickerViewId;
    }


    /**
     * Number Pickerの設定
     */
    private void setNumberPicker() {
        // With a null or empty list the picker is left as inflated.
        if (mLineDatas != null && mLineDatas.size() > 0) {
            // NumberPickerの取得
            CustomNumberPicker targetPicker = mLayout.findViewById(s_pickerViewId);
            int iCurrent = 0;
            // NumberPickerの表示データを作り直す
            String[] dispAry = new String[mLineDatas.size()];
            // For example, with flags on rows 1 and 3 the picker starts at 3; with no flag it
            // starts at 0.
            for (int i = 0; i < mLineDatas.size(); i++) {
                Picker1LineData data = mLineDatas.get(i);
                dispAry[i] = data.pstrString;
                if (data.selectDataFlg == true) {
                    // 選択値があった場合、現在選択を行う（ループを続けて、最後のものを選択値とする）
                    iCurrent = i;
                }
            }
            // 表示データと選択位置の設定
            targetPicker.setDisplayedValues(dispAry);
            // The range 0 to size−1 makes the picker value a direct index into mLineDatas.
            targetPicker.setMinValue(0);
            targetPicker.setMaxValue(mLineDatas.size() - 1);
            targetPicker.setValue(iCurrent);
        }
    }

    /**
     * Picker選択値の取得
     *
     * @return 選択されたデータ。　無い場合はnull
     */
    public Picker1LineData getSelectItem() {
        // Stays null when the list is empty, the picker is missing or its value is out of range.
        Picker1LineData result = null;
        if (mLineDatas != null && mLineDatas.size() > 0) {
            // NumberPickerの取得
            CustomNumberPicker targetPicker = mLayout.findViewById(s_pickerViewId);
            if (targetPicker != null) {
                int selectedIndex = targetPicker.getValue();
                // The bounds check keeps a value outside the list from reaching List.get.
                if (selectedIndex >= 0 && selectedIndex < mLineDatas.size()) {
                    result = mLineDatas.get(selectedIndex);
                }
            }
        } else {
            // 表示データがない場合は、選択情報もなしになる
            result = null;
        }
        return result;
    }

}
