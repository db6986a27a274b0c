/*
 * Builds and at once shows a SimpleDialog with up to three buttons, black message text and one
 * click listener shared by all buttons. A button is added only when its name is non-null and
 * non-empty, so the shorter overloads, which pass null, drop the neutral button or both the cancel
 * and neutral buttons. act must not be null, since its window manager is read before anything
 * else.
 */
package co.jp.brisarix.library.notification.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;

import co.jp.brisarix.library.notification.dialog.SimpleDialog;

/**
 *
 * アラートユーティリティ
 */
public class AlertUtil {

    public static void showAlert(Activity act,
                                 String title, String msg,
                                 String okBtnName, String cancelBtnName, String neutralBtnName,
                                 DialogInterface.OnClickListener onClickListener ) {
        SimpleDialog dlg = new SimpleDialog( act, act.getWindowManager() ) ;
        boolean isBtnOk = false ;
        boolean isBtnCancel = false ;
        // An empty name counts as absent, the same as null.
        if( okBtnName != null && okBtnName.length() > 0 ) {
            isBtnOk = true ;
            dlg.setOkCallbackListener( onClickListener );
        }
        if( cancelBtnName != null && cancelBtnName.length() > 0 ) {
            isBtnCancel = true ;
            dlg.setCancelCallbackListener( onClickListener );
        }
        if( neutralBtnName != null && neutralBtnName.length() > 0 ) {
            dlg.setNeutralCallbackListener( onClickListener, neutralBtnName );
        }
        dlg.setMessageColor( Color.BLACK );
        // The ok and cancel names are passed here, while the neutral name was given together with
        // its listener above.
        Dialog dlgMain = dlg.createDialog(title, msg, false,
                isBtnOk, isBtnCancel, okBtnName, cancelBtnName );
        dlgMain.show();
    }

    public static void showAlert(Activity act,
                                 String title, String msg,
                                 String okBtnName, String cancelBtnName,
                                 DialogInterface.OnClickListener onClickListener ) {
        showAlert( act, title, msg, okBtnName, cancelBtnName, null, onClickListener );
    }

    public static void showAlert(Activity act,
                                 String title, String msg,
                                 String okBtnName,
                                 DialogInterface.OnClickListener onClickListener ) {
        showAlert( act, title, msg, okBtnName, null, null, onClickListener );
    }
}
