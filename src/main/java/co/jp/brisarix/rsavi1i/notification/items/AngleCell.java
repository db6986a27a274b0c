/*
 * Row cell that holds an angle value. The constructor builds the button title from the angle. The
 * picker list is built around the current angle. A chosen picker line stores its userValue as the
 * new angle and returns its display text.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;

import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.notification.pickerdialog.PickerDialogHelper;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

import java.util.ArrayList;

public class AngleCell extends OneItemCell {
	private int mAngle = 0;
	public AngleCell(Activity act, int angle) {
		super(act, R.layout.cell_1item_button
				, R.id.textView, R.id.itemButton
				, true, R.id.baseLayout);
		mAngle = angle;
		// Angles of N_INVALID_ANGLE_VALUE (65535) or more get an empty button title instead of a converted string.
		if(angle >= RSAVI1ADefine.N_INVALID_ANGLE_VALUE) {
			btnTitleStr = "";
		}else{
			btnTitleStr = RSAVI1ICommandUtil.convertAngleValue2StrWithAngleVal(angle);
		}
    }
	@Override
	public ArrayList<Picker1LineData> onCreatePickerData() {
		// The list is rebuilt from mAngle on each call, so it reflects the last confirmed
		// selection.
		return PickerDialogHelper.getAngleSelectionAryWithInit(mAngle);
	}
	@Override
	public String getTitleStr() {
		return ApplicationUtil.getResString(R.string.item_name_angle_title);
	}
	@Override
	protected String onSelectedPicker(Picker1LineData data) {
		// A null selection leaves mAngle unchanged and returns null.
		String retStr = null;
		if(data == null) {
		}else{
			String tmpStr = data.userValue.toString();
			// userValue is read through toString(), so it must hold integer text or parseInt
			// throws NumberFormatException.
			mAngle = Integer.parseInt(tmpStr);
			retStr = data.pstrString;
		}
		return retStr;
	}
	public int getmAngle() {
		return mAngle;
	}
}
