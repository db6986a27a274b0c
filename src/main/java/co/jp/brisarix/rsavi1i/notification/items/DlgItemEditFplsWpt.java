/*
 * Dialog list item for editing a wpt entry: a name text, a mag-dev button that opens a picker, and
 * an angle spinner. The two option lists are static and are built on the first construction only,
 * so every instance shares them. createPlaceHolderByView finds the views once per row view and
 * attaches the button listener and the spinner items. updateViewByPlaceHolder then copies the
 * public fields wptNameStr, magDevStr and anglePos into those views. Confirming the picker writes
 * the chosen text back into magDevStr, and picking in the spinner writes the position into
 * anglePos.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.DialogButtonSetting;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.notification.picker.PickerDialog;
import co.jp.brisarix.library.notification.spinner.CommonSpinner;
import co.jp.brisarix.library.notification.spinner.Spinner1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rs_aero1a.menu.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DlgItemEditFplsWpt extends ItemBase {
	private static final String TAG = "DlgItemEditFplsWpt";
	/**
	 * Shared by all instances. updateMagDevListSelected rewrites its selectDataFlg values, so the
	 * selection marks follow whichever instance opened the picker last.
	 */
	private static ArrayList<Picker1LineData> mMagDevSelect = null;
	private static ArrayList<Spinner1LineData> mAngleSelect = null;
	public String wptNameStr = null;
	public String magDevStr = null;
	/**
	 * A spinner position rather than an angle. The angle is anglePos*5 (position 4 → 20°). -1 is
	 * passed unchanged to setSelection.
	 */
	public int anglePos = -1;
	private WeakReference<Activity> mActRef = null;
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if(v instanceof Button){
        		final Button btnTarget = (Button)v;
        		// The tag holds the view id that createPlaceHolderByView stored. The switch
        		// dispatches on that tag, not on getId().
        		final int id = (Integer)v.getTag();
        		switch(id) {
        		case R.id.btn_mag_dev:
        			// Must run before the picker is built so that the line equal to the current
        			// magDevStr shows as selected.
        			updateMagDevListSelected();
        			PickerDialog picker = new PickerDialog(mActRef.get()
        					, ApplicationUtil.getResString(R.string.item_name_mag_dev_title)
        					, mMagDevSelect, new DialogButtonSetting(ApplicationUtil.getResString(R.string.button_ok)
                    		,ApplicationUtil.getResString(R.string.button_cancel),null)
                    	, new DialogInterface.OnDismissListener() {
                    		@Override
                    		public void onDismiss(DialogInterface dialog) {
                    			CommonLogging.logger(1,TAG,"dismiss");
                    		}
                    	}
                    	, new DialogInterface.OnClickListener() {
                    		@Override
                    		public void onClick(DialogInterface dialog, int which) {
                    			switch(which) {
                    			case DialogInterface.BUTTON_POSITIVE:
                    				CommonLogging.logger(1,TAG,"ok clicked");
                    				if(dialog instanceof PickerDialog) {
                    					PickerDialog pkDlg = (PickerDialog)dialog;
                    					Picker1LineData data = pkDlg.getSelectItem();
                    					// Keeps the display text (for example "30°East"), not the
                    					// numeric userValue. updateMagDevListSelected later
                    					// matches on this text.
                    					DlgItemEditFplsWpt.this.magDevStr = data.pstrString;
                    					btnTarget.setText(DlgItemEditFplsWpt.this.magDevStr);
                    					
                    				}
                    				break;
                    			case DialogInterface.BUTTON_NEUTRAL:
                    				break;
                    			case DialogInterface.BUTTON_NEGATIVE:
                    				CommonLogging.logger(1,TAG,"cancel clicked");
                    				break;
                    			}
                    			// Runs for every button, so cancel and neutral also close the
                    			// picker.
                    			dialog.dismiss();
                    		}
                    	} );
        			picker.show();
        			break;
        		}
        	}
        }
    };
    private CommonSpinner.CommonSpinnerListener mAngleListener =
    	new CommonSpinner.CommonSpinnerListener() {
		@Override
		public void onSelected(int position, Spinner1LineData item) {
			CommonLogging.logger(1,TAG,
					String.format("進入角 = %s", item.pstrString));
            // Only the index is kept. A later updateViewByPlaceHolder restores it through
            // setSelection.
            anglePos = position;
		}
    	
    };

	public DlgItemEditFplsWpt(Activity act) {
		mActRef = new WeakReference<Activity>(act);
		setSpecialLayoutId(R.layout.edit_fpls_wpt);
		// Ten lines, 0 to 90 in steps of 10. For example, i=3 gives text "30°East" and userValue
		// 30.
		if(mMagDevSelect == null){
			mMagDevSelect = new ArrayList<Picker1LineData>();
			for(int i = 0; i < 10; i++){
				Picker1LineData one = new Picker1LineData();
				one.pstrString = String.format("%d°East", i*10);
				one.userValue = i*10;
				mMagDevSelect.add(one);
			}
		}
		if(mAngleSelect == null) {
			mAngleSelect = new ArrayList<Spinner1LineData>();
			for(int i = 0; i < 20; i++) {
				Spinner1LineData one = new Spinner1LineData();
				// Twenty lines, 0° to 95° in steps of 5. The icon cycles with i%4: indexes 0, 4,
				// 8… get no icon (0). For example, i=5 gives 25° with b_01_03_01_08 and i=6 gives
				// 30° with b_01_04_01_00.
				if(i % 4 == 0){
					one.iconResId = 0;
				}else{
					if(i % 4 == 1){
						one.iconResId = R.drawable.b_01_03_01_08;						
					}else if(i % 4 == 2){
						one.iconResId = R.drawable.b_01_04_01_00;
					}else if(i % 4 == 3){
						one.iconResId = R.drawable.b_01_02_01_02;
					}
				}
				one.pstrString = String.format("%d°",i*5);
				one.userValue = i*5;
				mAngleSelect.add(one);
			}
		}
	}
	private static class Placeholder {
		public TextView tvWptName = null;
		public TextView tvMagDevTitle = null;
		public Button btnMagDev = null;
		public TextView tvAngleTitle = null;
		public CommonSpinner spinnerAngle = null;
	};	
	/**
	 * The listener and the spinner items are bound once per inflated view here. The per-bind text
	 * values are set in updateViewByPlaceHolder.
	 */
	public Object createPlaceHolderByView(View v) {
		Placeholder result = new Placeholder();
		result.tvWptName = (TextView)v.findViewById(R.id.tv_wpt_name);
		result.tvMagDevTitle = (TextView)v.findViewById(R.id.tv_mag_dev_title);
		result.btnMagDev = (Button)v.findViewById(R.id.btn_mag_dev);
		result.tvAngleTitle = (TextView)v.findViewById(R.id.tv_angle_title);
		result.spinnerAngle = (CommonSpinner)v.findViewById(R.id.sp_angle);
		result.btnMagDev.setTag(R.id.btn_mag_dev);
		result.btnMagDev.setOnClickListener(mBtnClickListener);
		result.spinnerAngle.setTag(R.id.sp_angle);
		result.spinnerAngle.setLineItems(mAngleSelect);		
		return result;
	}
	public void updateViewByPlaceHolder(Object placeHolderObj, ListWholeSetting wholeSetting, int position) {
		
		// Returns without touching the views if the holder is missing or of another type, or if no
		// settings are given.
		if(placeHolderObj == null
				|| !(placeHolderObj instanceof Placeholder)
				|| wholeSetting == null) return;
		Placeholder placeHolder = (Placeholder)placeHolderObj;
		placeHolder.tvWptName.setText(wptNameStr);
		// Font sizes are the library constants multiplied by wholeSetting.scale. The title uses
		// SIZE_ROW_TITLE and the other rows use SIZE_ROW_CONTENT.
		placeHolder.tvWptName.setTextSize(CommonConstant.SIZE_ROW_TITLE*wholeSetting.scale);
		if(wholeSetting.isEllipsize){
			setTextViewEllipsize(placeHolder.tvWptName);
		}
		
		placeHolder.tvMagDevTitle.setTextSize(CommonConstant.SIZE_ROW_CONTENT*wholeSetting.scale);	
		if(wholeSetting.isEllipsize){
			setTextViewEllipsize(placeHolder.tvMagDevTitle);
		}
		placeHolder.btnMagDev.setText(magDevStr);
		placeHolder.btnMagDev.setTextSize(CommonConstant.SIZE_ROW_CONTENT*wholeSetting.scale);
		placeHolder.tvAngleTitle.setTextSize(CommonConstant.SIZE_ROW_CONTENT*wholeSetting.scale);
		if(wholeSetting.isEllipsize){
			setTextViewEllipsize(placeHolder.tvAngleTitle);
		}
		placeHolder.spinnerAngle.setTextSize(CommonConstant.SIZE_ROW_CONTENT*wholeSetting.scale);
		placeHolder.spinnerAngle.setListener(mAngleListener);
		placeHolder.spinnerAngle.setSelection(anglePos);
	}
	/**
	 * Flags exactly the lines whose text equals magDevStr and clears all the others. magDevStr
	 * must be non-null here, because equals is called on it.
	 */
	private void updateMagDevListSelected(){
		int max = mMagDevSelect.size();
		for(int i = 0; i < max; i++){
			Picker1LineData data = mMagDevSelect.get(i);
			if(this.magDevStr.equals(data.pstrString)){
				data.selectDataFlg = true;
			}else{
				data.selectDataFlg = false;
			}
		}
	}

}
