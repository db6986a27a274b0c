/*
 * Styles AlertDialogs, builds a spinner-style wait dialog and releases list views and their items,
 * using colors and a button scale kept in static fields. setDlgButtonScale records the display
 * scale and an optional per-dialog listener. It then installs one shared OnShowListener that
 * resizes and recolors the buttons when the dialog appears and runs that dialog's listener.
 * setBaseColor changes the colors for later work: createWaitDialog reads them while building its
 * view, and the show listener reads the text color when a dialog appears.
 */
package co.jp.brisarix.library.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListAdapter;
import co.jp.brisarix.library.notification.dialog.SimpleDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

public class DialogUtil {
	
	/**
	 * Shared by all dialogs: the latest setDlgButtonScale call sets the scale used by any dialog
	 * shown afterwards.
	 */
	private static float s_scaleValue = 0.0f;
	/**
	 * Weak keys let a dialog's entry be dropped once nothing else refers to the dialog.
	 */
	private static final Map<DialogInterface, DialogInterface.OnShowListener> s_onShowSubListeners = new WeakHashMap<DialogInterface, DialogInterface.OnShowListener>();
	
	/**
	 * ダイアログ共通設定項目
	 * setBaseColorメソッドで指定した部分にのみ影響します。
	 */
	private static int s_colorDialogBackColor;
	private static int s_colorDialogForeColor;
	private static int s_colorProgressDialogColor;

	static{
		// Opaque ARGB defaults: white background, black text and a light gray progress icon.
		s_colorDialogBackColor = 0xFFFFFFFF;
		s_colorDialogForeColor = 0xFF000000;
		s_colorProgressDialogColor = 0xFFCCCCCC;
	}
	
	
	private static DialogInterface.OnShowListener s_onShowListener = new DialogInterface.OnShowListener() {
		@Override
		public void onShow( DialogInterface alert ) {
            // A button may be absent when the dialog was built without it, hence the null check on
            // each.
            Button btnNegative = ((AlertDialog)alert).getButton(DialogInterface.BUTTON_NEGATIVE);
            if ( null != btnNegative ) {
                // The text size is SIZE_BUTTON (20) times the scale, so a scale of 1.5 gives 30.
                btnNegative.setTextSize( s_scaleValue * CommonConstant.SIZE_BUTTON );
                btnNegative.setTextColor( s_colorDialogForeColor );
            }
            Button btnPositive = ((AlertDialog)alert).getButton(DialogInterface.BUTTON_POSITIVE);
            if ( null != btnPositive ) {
                btnPositive.setTextSize( s_scaleValue * CommonConstant.SIZE_BUTTON );
                btnPositive.setTextColor( s_colorDialogForeColor );
            }
            Button btnNeutral = ((AlertDialog)alert).getButton(DialogInterface.BUTTON_NEUTRAL);
            if ( null != btnNeutral ) {
                btnNeutral.setTextSize( s_scaleValue * CommonConstant.SIZE_BUTTON );
                btnNeutral.setTextColor( s_colorDialogForeColor );
            }
            // Each dialog's own sub-listener runs once and is then cleared, so a later show does not
            // repeat it. Another setDlgButtonScale call for the same dialog replaces it.
            DialogInterface.OnShowListener subListener = s_onShowSubListeners.remove(alert);
            if ( null != subListener ) {
            	subListener.onShow(alert);
            }
        }
    };
    
	/**
	 * ダイアログの色を設定する。
	 * @param colBack ダイアログの背景に利用する色
	 * @param colFore ダイアログ内の文字列等に利用する色
	 * @param colPrgs 待機ダイアログを利用した時の進捗中に表示するアイコン色
	 */
	public static void setBaseColor( int colBack, int colFore, int colPrgs ) {
		s_colorDialogBackColor = colBack;
		s_colorDialogForeColor = colFore;
		s_colorProgressDialogColor = colPrgs;		
	}
    
	/**
	 * ダイアログ内のボタンサイズを設定
	 * @param dlg 拡大縮小するダイアログ
	 */
    public static void setDlgButtonScale( AlertDialog dlg, Activity act ) { 
    	setDlgButtonScale( dlg, act, null );
    }

	/**
	 * ダイアログ内のボタンサイズを設定
	 * @param dlg 拡大縮小するダイアログ
	 * @param subListener 合わせて設定する onShow
	 */
    public static void setDlgButtonScale( AlertDialog dlg, Activity act, DialogInterface.OnShowListener subListener ) {
        // Without both arguments nothing is recorded and no listener is installed.
        if ( ( null == dlg ) || ( null == act ) ) {
        	return;
        }
        WindowManager winMan = act.getWindowManager();
    	// Computed from the calling activity's window, so the scale follows whichever activity
    	// called last.
    	s_scaleValue = DisplayUtil.getScaledPixels( act, winMan );
    	// A null subListener is stored too, replacing any earlier listener for this dialog.
    	s_onShowSubListeners.put(dlg, subListener);
        dlg.setOnShowListener( s_onShowListener );
    }

    /**
     * 待機ダイアログ作成
     * @param act 呼び出し元
     * @param szTitle タイトル
     * @param szMessage 本文
     * @param szCanselButton キャンセルボタン名称
     * @return 作成したダイアログ
     */
	public static AlertDialog createWaitDialog(Activity act, String szTitle,
			String szMessage, String szCanselButton) {

		SimpleDialog dlg = new SimpleDialog( act, act.getWindowManager() ); 
		LinearLayout viewGroup = new LinearLayout( act );
		viewGroup.setOrientation( LinearLayout.HORIZONTAL );
		viewGroup.setBackgroundColor( s_colorDialogBackColor );

		{
			ProgressBar prog = new ProgressBar( act, null, android.R.attr.progressBarStyle );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: left 30, top 20, right 40, bottom 20 around the spinner.
			params.setMargins( 30, 20, 40, 20 );
			prog.setLayoutParams( params );
			viewGroup.addView( prog );
			// SRC_IN keeps the spinner's shape but paints it in the progress color.
			prog.getIndeterminateDrawable().setColorFilter(
					s_colorProgressDialogColor, PorterDuff.Mode.SRC_IN );
		}
		{
			TextView tv = new TextView( act );
			tv.setGravity( android.view.Gravity.CENTER_VERTICAL );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins( 0, 20, 20, 20 );
			tv.setLayoutParams( params );
			tv.setText( szMessage );
			tv.setTextColor( s_colorDialogForeColor );
			viewGroup.addView( tv );
		}

		// キャンセル有効判定
		boolean cancelable = false;
		// Only a non-empty label turns on both cancel-related flags; an empty label is turned into
		// null so that no blank button label is passed on.
		if ( ( null != szCanselButton ) && ( 0 < szCanselButton.length() ) ) {
			cancelable = true;
		}
		else {
			szCanselButton = null;
		}

		AlertDialog dialog = dlg.createViewGroupDialog(
				szTitle,
				viewGroup,
				cancelable,
				false,
				cancelable,
				null,
				szCanselButton );
		return dialog;
		
	}

	/**
	 * Either argument may be null and is then skipped.
	 */
	public static void clearListViewResources( WeakReference<ListView> rListView, ArrayList< ItemBase > listItem )
	{
		if( null != rListView )
		{
			final ListView listView = rListView.get();
			if( null != listView )
			{
				// The cast requires the view's adapter to be the library ListAdapter or absent;
				// any other adapter type throws ClassCastException.
				final ListAdapter adapter = ( ListAdapter )listView.getAdapter();
				if( null != adapter )
				{
					adapter.clear();
				}

				// Clearing the adapter and listeners drops the references the view holds to its
				// data and callbacks.
				listView.setAdapter( null );
				listView.setOnItemClickListener( null );
				listView.setOnItemLongClickListener( null );
				listView.setOnItemSelectedListener( null );
			}
		}

		if( null != listItem )
		{
			for( int nIndex = 0; nIndex < listItem.size(); nIndex++ )
			{
				final ItemBase item = listItem.get( nIndex );

				if( null != item )
				{
					// Null entries are skipped, and finishUse runs on each item before the list is
					// emptied.
					item.finishUse();
				}
			}

			listItem.clear();
		}
	}
}
