/*
 * Row cell that holds a group number. The button title is the number as text, and the picker list
 * is built around the current number. A chosen picker line is parsed from its display text into
 * the new number, and that text is returned.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;

import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.notification.pickerdialog.PickerDialogHelper;

import java.util.ArrayList;

public class GroupNoCell extends OneItemCell{

	private int mGroupNo = 0;
	
	/**
	 * enableflg is passed straight to the base cell, unlike AngleCell, which always passes true.
	 */
	public GroupNoCell(Activity act, int grpNo,Boolean enableflg) {
		super(act,R.layout.cell_1item_button
				, R.id.textView, R.id.itemButton
				, enableflg,R.id.baseLayout);
		mGroupNo = grpNo;
		btnTitleStr = String.valueOf(grpNo);
	}

	@Override
	public ArrayList<Picker1LineData> onCreatePickerData() {
		return PickerDialogHelper.getGroupNoSelectionAryWithInit(mGroupNo);
	}

	@Override
	public String getTitleStr() {
		return ApplicationUtil.getResString(R.string.input_Wpt_GroupNo);
	}

	@Override
	protected String onSelectedPicker(Picker1LineData data) {
		String retStr = null;
		// A null selection keeps mGroupNo and returns null.
		if(data == null) {
		}else{
				// Parses pstrString, not userValue, so the display text must be plain digits. For
				// example, "3" becomes 3, while any other text throws NumberFormatException.
				mGroupNo = Integer.valueOf(data.pstrString);
			retStr = data.pstrString;
		}
		return retStr;
	}
	public int getmGroupNo() {
			return mGroupNo;
	}
}
