/*
 * Builds AlertDialog instances for a host Activity in several forms (plain message, adapter list,
 * ListView with a choice mode, a single view, a view group) and scales their title, message and
 * button text. Listeners, the single-choice index and the message colour are stored on the
 * instance by the setters, and they must be set before a create method is called, because each
 * create method reads them while building. Every create method first refreshes the shared scale
 * field from DisplayUtil. setTitle, setMessage and the show listener from setButtonFont then
 * multiply that value into their text sizes. Any exception during building is logged and returned
 * as null, so callers must check the result.
 */
package co.jp.brisarix.library.notification.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.DisplayUtil;

public class SimpleDialog {
    private static final String TAG = "co.jp.brisarix.rs_ms1a.custom.SimpleDialog";
    private Activity parent;

    private WindowManager windowMgr;

    private DialogInterface.OnClickListener okListener;

    private DialogInterface.OnClickListener cancelListener;

    private DialogInterface.OnClickListener neutralListner;

    private String neutralString;

    private DialogInterface.OnClickListener dlgItemClickListener;

    private AdapterView.OnItemClickListener listItemClickListener;

    /**
     * Negative means no preselected row. Only the second createListDialog overload reads it: a
     * value of 0 or more selects single-choice mode with that row checked, and anything else
     * selects multiple-choice mode.
     */
    private int mSingleChoiceIndex = -1;

    /**
     * Text-size multiplier, overwritten at the start of every create call. The show listener reads
     * this field when the dialog appears, so a later create call on the same instance made before
     * showing changes the button size of an earlier dialog.
     */
    private float scale;

    /**
     * Shared by all instances: buttons read it at show time, while the message colour copies it
     * only once, when an instance is constructed.
     */
    private static int s_baseColorMessage = Color.WHITE;

    /**
     * Copied from the static base colour at construction, so a later setBaseColor does not change
     * this instance's message text; setMessageColor overrides it for this instance only.
     */
    private int colorMessage = s_baseColorMessage;

    public static void setBaseColor(int colorMessage) {
        s_baseColorMessage = colorMessage;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException here, outside the
     * create methods' catch blocks.
     */
    public SimpleDialog(Context context, WindowManager windowmanager) {
        parent = (Activity)context;
        windowMgr = windowmanager;
    }

    /**
     *
     * @param callback コールバックリスナー
     */
    public void setOkCallbackListener(DialogInterface.OnClickListener callback) {
        okListener = callback;
    }

    /**
     *
     * @param callback コールバックリスナー
     */
    public void setCancelCallbackListener(DialogInterface.OnClickListener callback) {
        cancelListener = callback;
    }

    /**
     * The neutral button is added only while this listener is non-null, and the string becomes its
     * label.
     */
    public void setNeutralCallbackListener(DialogInterface.OnClickListener callback, String string) {
        neutralListner = callback;
        neutralString = string;
    }

    /**
     *
     * @param callback コールバックリスナー
     */
    public void setDlgItemClickCallbackListener(DialogInterface.OnClickListener callback) {
        dlgItemClickListener = callback;
    }

    /**
     *
     * @param callback コールバックリスナー
     */
    public void setListItemClickCallbackListener(AdapterView.OnItemClickListener callback) {
        listItemClickListener = callback;
    }

    /**
     * index指定
     * @param index
     */
    public void setSingleChoiceIndex(int index) {
        // Stays in effect for every later list dialog built by this instance; pass a negative
        // value to go back to multiple choice.
        mSingleChoiceIndex = index;
    }

    /**
     * メッセージの色指定
     * @param color
     */
    public void setMessageColor(int color) {
        colorMessage = color;
    }

    /**
     * ダイアログ作成
     *
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @return アラートダイアログ
     */
    public AlertDialog createDialog(
            String title, String message, boolean isCancelable, boolean isOk, boolean isCancel) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            setTitle(dlgBuilder, title);
            setMessage(dlgBuilder, message);

            if (isOk) {
                // The button is added whenever isOk is true, even if no okListener has been set.
                dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
            }

            if (isCancel) {
                dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
            }

            // The neutral button depends only on the stored listener, not on a parameter, so once
            // set it appears in every dialog this instance builds afterwards.
            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            // Button styling waits for onShow because getButton only returns the buttons once the
            // dialog has been shown.
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            // Any failure, including a null title reaching setTitle, is logged and reported as a
            // null dialog instead of being thrown.
            CommonLogging.logger(0, TAG, "An exception occured in createDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * ダイアログ作成
     *
     * @param title ダイアログタイトル
     * @param message ダイアログメッセージ
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @param okstr OK ボタン文言
     * @param cancelstr Cancelボタン文言
     * @return アラートダイアログ
     */
    public AlertDialog createDialog(String title, String message,
                                    boolean isCancelable, boolean isOk, boolean isCancel,
                                    String okstr, String cancelstr) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            setTitle(dlgBuilder, title);
            setMessage(dlgBuilder, message);

            if (isOk) {
                // A null okstr falls back to the platform OK string.
                if (okstr != null) {
                    dlgBuilder.setPositiveButton(okstr, okListener);

                } else {
                    dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
                }
            }

            if (isCancel) {
                if (cancelstr != null) {
                    dlgBuilder.setNegativeButton(cancelstr, cancelListener);

                } else {
                    dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
                }
            }

            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * リストダイアログ作成
     *
     * @param title ダイアログタイトル
     * @param adapter リストアダプタ
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @return アラートダイアログ
     */
    public AlertDialog createListDialog(String title, ListAdapter adapter,
                                        boolean isCancelable, boolean isOk, boolean isCancel) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            setTitle(dlgBuilder, title);
            // The builder renders the adapter's rows itself and passes the clicked position to
            // dlgItemClickListener; no message view is set.
            dlgBuilder.setAdapter(adapter, dlgItemClickListener);

            if (isOk) {
                dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
            }

            if (isCancel) {
                dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
            }

            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createListDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * リストダイアログ作成(オーバーロード)
     *
     * @param title ダイアログタイトル
     * @param adapter リストアダプタ
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @param okstr OK ボタン文言
     * @param cancelstr Cancel ボタン文言
     * @return アラートダイアログ
     */
    public AlertDialog createListDialog(String title, ListAdapter adapter,
                                        boolean isCancelable, boolean isOk, boolean isCancel,
                                        String okstr, String cancelstr) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            setTitle(dlgBuilder, title);

            // A hand-built ListView is used instead of setAdapter so that the choice mode and
            // listItemClickListener (not dlgItemClickListener) can be controlled.
            ListView lv = new ListView(parent);
            lv.setAdapter(adapter);
            lv.setScrollingCacheEnabled(false);
            lv.setOnItemClickListener(listItemClickListener);

            // Example: index 2 checks row 2 and scrolls it into view, while the default -1 gives
            // multiple choice with nothing checked.
            if (mSingleChoiceIndex >= 0) {
                lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                lv.setItemChecked(mSingleChoiceIndex, true);
                lv.setSelection(mSingleChoiceIndex);

            } else {
                lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            }

            dlgBuilder.setView(lv);

            if (isOk) {
                if (okstr != null) {
                    dlgBuilder.setPositiveButton(okstr, okListener);

                } else {
                    dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
                }
            }

            if (isCancel) {
                if (cancelstr != null) {
                    dlgBuilder.setNegativeButton(cancelstr, cancelListener);

                } else {
                    dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
                }
            }

            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createListDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * ビューダイアログ作成
     *
     * @param title ダイアログタイトル
     * @param view 表示ビュー
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @return アラートダイアログ
     */
    public AlertDialog createViewDialog(String title, View view,
                                        boolean isCancelable, boolean isOk, boolean isCancel) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            setTitle(dlgBuilder, title);
            // The caller's view is used as given; nothing inside it is resized, unlike in
            // createViewGroupDialog.
            dlgBuilder.setView(view);

            if (isOk) {
                dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
            }

            if (isCancel) {
                dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
            }

            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createViewDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * ビューグループダイアログ作成
     *
     * @param title ダイアログタイトル
     * @param viewgrp 表示ビューグループ
     * @param isCancelable キャンセル可否
     * @param isOk OK使用可否
     * @param isCancel Cancel使用可否
     * @param okstr OK ボタン文言
     * @param cancelstr Cancel ボタン文言
     * @return アラートダイアログ
     */
    public AlertDialog createViewGroupDialog(String title, ViewGroup viewgrp,
                                       boolean isCancelable, boolean isOk, boolean isCancel,
                                       String okstr, String cancelstr) {
        AlertDialog dlg = null;

        try {
            scale = DisplayUtil.getScaledPixels(parent, windowMgr);

            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(parent);

            // タイトルがnullの場合はカラのタイトルを設定
            setTitle(dlgBuilder, title == null ? "" : title);
            dlgBuilder.setView(viewgrp);
            // 子TextViewの文字サイズ設定
            for (int i = 0; i < viewgrp.getChildCount(); i++) {
                View childView = viewgrp.getChildAt(i);
                // Only direct children are resized, so TextViews nested inside child layouts keep
                // their size. Buttons are TextViews too, so direct Button children are resized as
                // well. The size is in sp, e.g. scale 1.5 gives 1.5 times SIZE_MESSAGE.
                if (childView instanceof TextView) {
                    ((TextView)childView).setTextSize(CommonConstant.SIZE_MESSAGE * scale);
                }
            }
            if (isOk) {
                if (okstr != null) {
                    dlgBuilder.setPositiveButton(okstr, okListener);
                } else {
                    dlgBuilder.setPositiveButton(android.R.string.ok, okListener);
                }
            }

            if (isCancel) {
                if (cancelstr != null) {
                    dlgBuilder.setNegativeButton(cancelstr, cancelListener);
                } else {
                    dlgBuilder.setNegativeButton(android.R.string.cancel, cancelListener);
                }
            }

            if (neutralListner != null) {
                dlgBuilder.setNeutralButton(neutralString, neutralListner);
            }

            dlgBuilder.setCancelable(isCancelable);

            dlg = dlgBuilder.create();
            dlg = setButtonFont(dlg);

        } catch (Exception ex) {
            CommonLogging.logger(0, TAG, "An exception occured in createViewGroupDialog()!");
            CommonLogging.logger(ex);
            dlg = null;
        }

        return dlg;
    }

    /**
     * タイトル設定
     *
     * @param dlgBuilder ダイアログビルダー
     * @param title タイトル
     */
    private AlertDialog.Builder setTitle(AlertDialog.Builder dlgBuilder, String title) {
        // AbsoluteSizeSpan takes pixels, so the SIZE_TITLE (28) size is multiplied by scaledDensity. For
        // example, with scale 1.0 and scaledDensity 2.0 the span is 56 px, which is 28 sp.
        float scaler = parent.getResources().getDisplayMetrics().scaledDensity;

        SpannableStringBuilder ssBuilder = new SpannableStringBuilder(title);
        // Truncated to whole pixels: with scale 1.5 and scaledDensity 2.0 the span is 28 × 1.5 ×
        // 2.0 = 84 px.
        AbsoluteSizeSpan span = new AbsoluteSizeSpan((int) (CommonConstant.SIZE_TITLE * scale * scaler));
        // title.length() throws NullPointerException for a null title, which the calling create
        // method catches and turns into a null dialog. The inclusive flags extend the size to text
        // added at either end.
        ssBuilder.setSpan(span, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        dlgBuilder.setTitle(ssBuilder);

        return dlgBuilder;
    }

    /**
     * メッセージ設定
     *
     * @param dlgBuilder ダイアログビルダー
     * @param message メッセージ
     */
    private AlertDialog.Builder setMessage(AlertDialog.Builder dlgBuilder, String message) {
        float density = parent.getResources().getDisplayMetrics().density;

        TextView tvMsg = new TextView(parent);
        tvMsg.setTextColor(colorMessage);
        // setTextSize(float) takes sp, so unlike the title no scaledDensity factor is applied
        // here.
        tvMsg.setTextSize(CommonConstant.SIZE_MESSAGE * scale);

        // Converts a fixed 10 dp to pixels with rounding: density 2.0 gives 20.5, truncated to 20
        // px, and density 1.5 gives 15.5, truncated to 15 px.
        int padding = (int)((density * 10) + 0.5f);
        tvMsg.setPadding(padding, padding, padding, padding);
        tvMsg.setGravity(Gravity.FILL_HORIZONTAL);
        tvMsg.setText(message);

        // The message is placed as a custom view, not through setMessage, so its colour, size and
        // padding can be set; it takes the builder's single view slot.
        dlgBuilder.setView(tvMsg);

        return dlgBuilder;
    }

    /**
     * アラートダイアログボタンのサイズと色設定
     *
     * @param dlg アラートダイアログ
     */
    private AlertDialog setButtonFont(AlertDialog dlg) {
        // This replaces any show listener already on the dialog. A caller that sets its own
        // listener after creation replaces this one and loses the button styling.
        dlg.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface alert) {
                // getButton returns null for a button type that was not added, which is why each
                // button is null-checked.
                Button btnOk = ((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE);
                if (btnOk != null) {
                    btnOk.setTextSize(CommonConstant.SIZE_BUTTON * scale);
                    btnOk.setTextColor(s_baseColorMessage);
                }

                Button btnCancel = ((AlertDialog) alert).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (btnCancel != null) {
                    btnCancel.setTextSize(CommonConstant.SIZE_BUTTON * scale);
                    btnCancel.setTextColor(s_baseColorMessage);
                }

                Button btnNeutral = ((AlertDialog) alert).getButton(DialogInterface.BUTTON_NEUTRAL);
                if (btnNeutral != null) {
                    btnNeutral.setTextSize(CommonConstant.SIZE_BUTTON * scale);
                    btnNeutral.setTextColor(s_baseColorMessage);
                }

                // Removes itself after the first show, so the styling runs only once per dialog.
                if (alert instanceof AlertDialog) {
                    ((AlertDialog) alert).setOnShowListener(null);
                }
            }
        });

        return dlg;
    }
}
