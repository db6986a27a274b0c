/*
 * Supplies the info-window title, snippet and icon for waypoint markers. Each method uses the
 * Integer in the marker tag's userData as the key for FlightPlanManager.getMarkerWptInfo. It then
 * builds text from the waypoint's name, coordinates and type, or picks an icon from its sub-type.
 * Type names come from Ms2aBasicSettingsManager and icons from the marker icon control of
 * Ms2aAppSettingsManager, so both must be loaded before these run. A missing marker or tag, or
 * userData that is not an Integer, gives an empty string for text and null for the icon.
 */
package co.jp.brisarix.rsavi1i.map;

import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.library.map.MarkerInfoGetterBase;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.library.util.MapsUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.AppSettings.Ms2aAppSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointSubTypeInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.WaypointTypeInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class MarkerInfoGetterWptInfo extends MarkerInfoGetterBase {

	/**
	 * コンストラクタ
	 */
	public MarkerInfoGetterWptInfo() {
	}
	
	/**
	 * タイトルを取得する
	 * @param marker	対象のマーカー
	 * @return	タイトル文字列
	 * <pre>
	 * 実装内容
	 * 特になし
	 * </pre>
	 */
	@Override
	public String getTitleStr(Marker marker) {

		//マーカーが無い場合
		if(marker == null){
			return "";
		}
		int markerId = 0;
		//マーカーのタグを取得
		MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
		//マーカーのタグが無い場合
		if(markerTag == null){
			return "";
		}

		//タグのIDを取得
		Object userData = markerTag.userData;
		
		// Unlike flight-plan markers, the key here is userData, not markerId; the instanceof test
		// alone already rejects null.
		if( userData != null && userData instanceof Integer ){

			markerId = (Integer)userData;
			
			this.strTitle = FlightPlanManager.sharedInstance().getMarkerWptInfo(markerId).WaypointName;
			
			return this.strTitle;
		} else {
			return "";
		}
	}

	//スニペット取得
	@Override
	public String getSnippetStr(Marker marker) {
		//マーカーが無い場合
		if(marker == null){
			return "";
		}
		int markerId = 0;
		//マーカーのタグを取得
		MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
		//マーカーのタグが無い場合
		if(markerTag == null){
			return "";
		}

		Object userData = markerTag.userData;
		if( userData == null || !(userData instanceof Integer)){
			return "";
		}
		
		markerId = (Integer)userData;
		
		TransWayPointInfo tmpInfo = FlightPlanManager.sharedInstance().getMarkerWptInfo(markerId);
		
		String type = "None";
		// WaypointType is used as the short lookup key; an unknown type leaves the text as "None".
		WaypointTypeInfo wptTypeInfo = Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfo(tmpInfo.WaypointType);
		if (wptTypeInfo != null) {
			type = wptTypeInfo.kindStr;
		}

		
		// %f formats six decimal places, with a dot in every locale, before the display conversion.
		String strLat = MapsUtil.convertLatPointDisp(String.format(Locale.US, "%f", tmpInfo.dLatitude), 1);
		String strlon = MapsUtil.convertLonPointDisp(String.format(Locale.US, "%f", tmpInfo.dLongitude), 1);
		
		// This builds three lines: the latitude label and value, the longitude label and value,
		// and "Type:" followed by the kind string.
		this.strSnippet = String.format("%s%s\n%s%s\nType:%s",
				ApplicationUtil.getResString(R.string.infowindow_latitude),
				strLat,
				ApplicationUtil.getResString(R.string.infowindow_longitude),
				strlon,
				type);
		return this.strSnippet;
	}

	//マーカーアイコン取得
	@Override
	public BitmapDescriptor getIconImage(Marker marker) {
		BitmapDescriptor iconDescript = null;
		
		// Both singletons are fetched before the null checks, so they are obtained even on the
		// early returns.
		FlightPlanManager fMan = FlightPlanManager.sharedInstance();
		//マーカー設定情報の保持オブジェクト
		Ms2aAppSettingsManager appSetMan = Ms2aAppSettingsManager.sharedInstance();

		//マーカーが無い場合
		if(marker == null){
			return null;
		}
		int markerId = 0;
		//マーカーのタグを取得
		MarkerCustomTag markerTag = MarkerCustomTag.getTagByMarker(marker);
		//マーカーのタグが無い場合
		if(markerTag == null){
			return null;
		}

		Object userData = markerTag.userData;
		if( userData == null || !(userData instanceof Integer)){
			return null;
		}

		
		markerId = (Integer)userData;
		
		TransWayPointInfo tempWptRow = fMan.getMarkerWptInfo(markerId);
		//SubTag取得
		WaypointSubTypeInfo subTypeInfo = appSetMan.markerIconCtl.getSubTypeByWaypoint(tempWptRow);//タグ情報を取得

		if (subTypeInfo != null) {
			// A resource id of 0 counts as no icon, so no descriptor is built.
			if(subTypeInfo.iconResourceId != 0){
				iconDescript = BitmapDescriptorFactory.fromResource(subTypeInfo.iconResourceId);
			}
		}

		// Null when there is no sub-type or its icon id is 0.
		return iconDescript;
	}

}
