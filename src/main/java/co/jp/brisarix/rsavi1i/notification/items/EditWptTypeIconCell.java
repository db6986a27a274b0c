/*
 * List item for choosing a waypoint type and subtype. Tapping the type button or its base layout
 * opens a PickerDialog of the types in Ms2aBasicSettingsManager. On OK it parses the chosen type,
 * asks markerIconCtl for a subtype that fits the waypoint's coordinates, rebuilds the subtype
 * list, swaps the icon and refreshes the list adapter. Tapping the subtype button opens a subtype
 * dialog over the same list. That list is static and createSubtypes clears and refills it, so it
 * always reflects the last call from any instance.
 */
package co.jp.brisarix.rsavi1i.notification.items;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.notification.dialog.DialogButtonSetting;
import co.jp.brisarix.library.notification.dialog.ItemBase;
import co.jp.brisarix.library.notification.dialog.ListAdapter;
import co.jp.brisarix.library.notification.dialog.ListWholeSetting;
import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.library.notification.picker.PickerDialog;
import co.jp.brisarix.library.notification.spinner.Spinner1LineData;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointSubTypeInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointTypeInfo;
import co.jp.brisarix.rsavi1i.notification.MS2ITableDialogHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EditWptTypeIconCell extends ItemBase {
	private static final String TAG = "EditWptTypeIconCell";
	private static ArrayList<Picker1LineData> mTypeSelect = null;
	
	/**
	 * Static and rebuilt by createSubtypes, so a later instance's constructor replaces the entries
	 * an earlier instance showed.
	 */
	private static ArrayList<Spinner1LineData> mSubtypeSelect = null;
	private WeakReference<Activity> mActRef = null;
	/**
	 * Held weakly and may be null. The adapter is notified only when both the reference and its
	 * target exist.
	 */
	private WeakReference<ListAdapter> mListAdpRef = null;
	private int mLayoutXmlId = 0;
	private int mTextViewId = 0;
	private int mButtonId = 0;
	private int mSubTypeButtonId = 0;
	private int mTypeBaseLayoutId = 0;
	
	public String titleStr = null;
	public String btnTitleStr = null;
	/**
	 * The constructor overwrites iTypeVal and iSubTypeVal. The defaults of 1 only apply before
	 * construction ends.
	 */
	public int subtypePos = -1;
	public short iTypeVal = 1;
	public short iSubTypeVal = 1;
	private TransWayPointInfo mWptInfo = null;
	private Handler mHandler = new Handler();
    private View.OnClickListener mBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	final View vTarget = v;
        	ArrayList<Picker1LineData> dataArray = new ArrayList<Picker1LineData>();
        	Ms2aBasicSettingsManager basicMan = Ms2aBasicSettingsManager.sharedInstance();
        	// Starts at index 1, so entry 0 of aryWptTypes is never offered. Only the line whose
        	// value equals iTypeVal is preselected.
        	for(int i = 1; i < basicMan.aryWptTypes.size(); i++){
        		WaypointTypeInfo typeInfo = basicMan.aryWptTypes.get(i);
        		Picker1LineData oneLine = Picker1LineData.createLineData(
        				null, typeInfo.kindStr, false);
        	    oneLine.userValue = typeInfo.value;
            	oneLine.selectDataFlg = (typeInfo.value == iTypeVal);
            	dataArray.add(oneLine);
        	}
			// The title is a single space, so the picker shows no visible heading.
			PickerDialog picker = new PickerDialog(mActRef.get()
        			, " "
        			, dataArray
        			, new DialogButtonSetting(ApplicationUtil.getResString(R.string.button_ok)
        				,ApplicationUtil.getResString(R.string.button_cancel)
        				,null)
        			, new DialogInterface.OnDismissListener(){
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
		            				EditWptTypeIconCell.this.btnTitleStr = data.pstrString;
		            				String strUv = data.userValue.toString();
		            				// userValue must print as a number in short range. Otherwise
		            				// parseShort throws.
		            				EditWptTypeIconCell.this.iTypeVal = Short.parseShort(strUv);
		            				Ms2aAppSettingsManager appMan = Ms2aAppSettingsManager.sharedInstance();
		            				// The subtype comes from the new type and from mWptInfo's
		            				// latitude and longitude, so mWptInfo must be non-null before
		            				// OK is pressed.
		            				WaypointSubTypeInfo typeSub = appMan.markerIconCtl.getSubTypeByTypeVal(EditWptTypeIconCell.this.iTypeVal, mWptInfo.dLatitude, mWptInfo.dLongitude);
		            				
		            				EditWptTypeIconCell.this.iSubTypeVal = (short)typeSub.subValue;
		            				CommonLogging.logger(1, TAG, String.format("%s,%d",typeSub.subName, typeSub.iconResourceId));
		            				// When no placeholder is returned, iTypeVal, iSubTypeVal and
		            				// btnTitleStr still change, but the subtype list, icon and
		            				// adapter are not refreshed.
		            				EditWptTypeIconCell.Placeholder placeholder = (EditWptTypeIconCell.Placeholder)getLatestPlaceholder();
		            				if(placeholder != null){
		            					// Rebuilding also resets btnTitleStr to the type's kindStr
		            					// and flags the new subtype. This lets a later
		            					// updateViewByPlaceHolder show the matching icon.
		            					createSubtypes(iTypeVal,iSubTypeVal);
		            					
		            					placeholder.subtypeButton.setImageResource(typeSub.iconResourceId);
		            					if(mListAdpRef != null){
		            						ListAdapter ladp = mListAdpRef.get();
		            						if(ladp != null){
		            							ladp.notifyDataSetChanged();
		            						}
		            					}
		            				}
		            				// The click can come from the type button itself or from
		            				// typeBaseLayout. For the layout, the button is looked up
		            				// inside it by mButtonId. If no button is found, only a log
		            				// entry is written.
		            				Button btnTarget = null;
		            		    	if(vTarget instanceof Button){
		            		    		btnTarget = (Button)vTarget;
		            		    	}else if(vTarget instanceof View){
				            		    btnTarget = (Button)vTarget.findViewById(EditWptTypeIconCell.this.mButtonId);
		            		    	}
				            		if(btnTarget != null){
				            			btnTarget.setText(EditWptTypeIconCell.this.btnTitleStr);
				            		}else{
				            			CommonLogging.logger(0, TAG, "btnTarget == null");
				            		}

		            			}
		            			break;
		            		case DialogInterface.BUTTON_NEUTRAL:
		            			break;
		            		case DialogInterface.BUTTON_NEGATIVE:
		            			CommonLogging.logger(1,TAG,"cancel clicked");
		            			break;
		            		}
		            		// Closes the picker for every button, including cancel.
		            		dialog.dismiss();
		            	}
		            }
				);
			picker.show();
        }
    };
    private View.OnClickListener mSubBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The activity is held weakly. If it has been collected, the subtype dialog is not
			// shown and only a log line is written.
			Activity act = mActRef.get();
			if(act == null){
				CommonLogging.logger(0,TAG,"mActRef == null");
			}else{
				MS2ITableDialogHelper.createSelectSubtypeDlg(act
						,new MS2ITableDialogHelper.OnSubtypeSelectListener(){
							@Override
							public void onSelectSubtype(Spinner1LineData subtypeInfo) {
								if(subtypeInfo != null){
									// The list is rebuilt first so that the newly chosen subtype
									// is the one flagged before the icon and iSubTypeVal change.
									createSubtypes(iTypeVal,Short.parseShort(subtypeInfo.userValue.toString()));
									EditWptTypeIconCell.Placeholder placeholder = (EditWptTypeIconCell.Placeholder)getLatestPlaceholder();
										placeholder.subtypeButton.setImageResource(subtypeInfo.iconResId);
										iSubTypeVal =  Short.parseShort(subtypeInfo.userValue.toString());
								}
							}
						},mSubtypeSelect);
			}
		}
    };
/**
 * Narrows typeId and subtype to short. createSubtypes runs before the layout id is set, which
 * fills btnTitleStr and the shared subtype list at construction.
 */
public EditWptTypeIconCell(Activity act, int layoutXmlId
		, int textViewId, int subtypeId, int buttonId, int typeId, int subtype, int baseLayoutId, TransWayPointInfo wptInfo){
		mActRef = new WeakReference<Activity>(act);
		mLayoutXmlId = layoutXmlId;
		mTextViewId = textViewId;
		mSubTypeButtonId = subtypeId;
		mButtonId = buttonId;
		iTypeVal = (short)typeId;
		iSubTypeVal = (short)subtype;
		mTypeBaseLayoutId = baseLayoutId;
		mWptInfo = wptInfo;
		createSubtypes(iTypeVal,iSubTypeVal);
		setSpecialLayoutId(mLayoutXmlId);
}
	/**
	 * Passing null drops the stored reference, so the picker's OK step skips notifyDataSetChanged.
	 */
	public void setListAdapter(ListAdapter adp){
		if(adp == null){
			mListAdpRef = null;
		}else{
			mListAdpRef = new WeakReference<ListAdapter>(adp);
		}
	}
	/**
	 * Looks up the type and sets btnTitleStr to its kindStr. It then refills the shared list with
	 * one line per subtype and flags the line whose subValue equals subType. For example, subType
	 * 2 flags the entry with subValue 2, and if none match, nothing is flagged.
	 */
	private void createSubtypes(short type,short subType){
		Ms2aBasicSettingsManager man = Ms2aBasicSettingsManager.sharedInstance();
		WaypointTypeInfo typeInfo = man.getWptTypeInfo(type);
		this.btnTitleStr = typeInfo.kindStr;
		if(mSubtypeSelect == null){
			mSubtypeSelect = new ArrayList<Spinner1LineData>();
		}else{
			mSubtypeSelect.clear();
		}
		for(int i = 0; i < typeInfo.arySubTypes.size(); i++){
			Spinner1LineData one = new Spinner1LineData();
			WaypointSubTypeInfo subTypeInfo = typeInfo.arySubTypes.get(i);
			one.userValue = subTypeInfo.subValue;
			one.selectDataFlg = (subType == subTypeInfo.subValue);
			one.iconResId = subTypeInfo.iconResourceId;
			one.pstrString = subTypeInfo.subName;
			mSubtypeSelect.add(one);
		}
	}
	private static class Placeholder {
		public TextView titleText = null;
		public ImageButton subtypeButton = null;
		public Button typeButton = null;
		public View typeBaseLayout = null;
	};	
	/**
	 * Only the type button gets its listener here. The subtype button and the base layout get
	 * theirs in updateViewByPlaceHolder.
	 */
	public Object createPlaceHolderByView(View v) {
		Placeholder result = new Placeholder();
		result.titleText = (TextView)v.findViewById(mTextViewId);
		result.subtypeButton = (ImageButton)v.findViewById(mSubTypeButtonId);
		result.typeButton = (Button)v.findViewById(mButtonId);
		result.typeButton.setTag(mButtonId);
		result.typeButton.setOnClickListener(mBtnClickListener);
		result.subtypeButton.setTag(mSubTypeButtonId);
		result.typeBaseLayout = v.findViewById(mTypeBaseLayoutId);
		return result;
	}
	public void updateViewByPlaceHolder(Object placeHolderObj, ListWholeSetting wholeSetting, int position) {

		if(placeHolderObj == null
				|| !(placeHolderObj instanceof Placeholder)
				|| wholeSetting == null) return;
		EditWptTypeIconCell.Placeholder placeHolder = (EditWptTypeIconCell.Placeholder)placeHolderObj;
		placeHolder.titleText.setText(this.titleStr);
		placeHolder.titleText.setTextSize(CommonConstant.SIZE_ROW_TITLE*wholeSetting.scale);
		if(wholeSetting.isEllipsize){
			setTextViewEllipsize(placeHolder.titleText);
		}
		placeHolder.typeButton.setText(this.btnTitleStr);
		placeHolder.typeButton.setTextSize(CommonConstant.SIZE_BUTTON*wholeSetting.scale);
		if(wholeSetting.isEllipsize){
			setTextViewEllipsize(placeHolder.typeButton);
		}

		// Sets the icon from the flagged line. If no line is flagged, the button keeps whatever
		// image it already had.
		for(int i = 0; i < mSubtypeSelect.size(); i++){
			if(mSubtypeSelect.get(i).selectDataFlg){
				placeHolder.subtypeButton.setImageResource(mSubtypeSelect.get(i).iconResId);
			}
		}
		placeHolder.subtypeButton.setOnClickListener(mSubBtnClickListener);
		// The whole type base layout opens the same type picker as the type button.
		placeHolder.typeBaseLayout.setOnClickListener(mBtnClickListener);
	}
}
