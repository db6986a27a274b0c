/*
 * Supplies the info-window title, snippet and icon for flight-plan markers on a Google map. Title
 * and snippet read the marker's MarkerCustomTag, use its markerId as a route number to fetch the
 * TransFlightPlanInfo from FlightPlanManager, then store the text in the base class's strTitle or
 * strSnippet field before returning it. The icon is one fixed drawable for every marker.
 */
package co.jp.brisarix.rsavi1i.map;

import co.jp.brisarix.library.map.MarkerCustomTag;
import co.jp.brisarix.library.map.MarkerInfoGetterBase;
import co.jp.brisarix.library.util.ApplicationUtil;
import co.jp.brisarix.rs_aero1a.menu.R;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

public class MarkerInfoGetterFplInfo extends MarkerInfoGetterBase {

	/**
	 * コンストラクタ
	 */
	public MarkerInfoGetterFplInfo() {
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
			// A missing marker or tag gives an empty string rather than null.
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
		markerId = markerTag.markerId;

		// markerId is narrowed to short, so ids outside the short range wrap around before the
		// lookup.
		TransFlightPlanInfo tmpInfo = FlightPlanManager.sharedInstance().getFplInfoByRootNo((short)markerId);
		
		// The title is the localized format string with the plan's RootNo filled in.
		this.strTitle = String.format(ApplicationUtil.getResString(R.string.marker_fpl_title_format), tmpInfo.RootNo);
		
		return this.strTitle;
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

		//タグのIDを取得
		markerId = markerTag.markerId;

		TransFlightPlanInfo tmpInfo = FlightPlanManager.sharedInstance().getFplInfoByRootNo((short)markerId);
		this.strSnippet = tmpInfo.FlightName;

		return this.strSnippet;
	}

	//マーカーアイコン取得
	@Override
	public BitmapDescriptor getIconImage(Marker marker) {
		// The marker is not consulted, so the same icon comes back even for null.
		BitmapDescriptor iconDescript = BitmapDescriptorFactory.fromResource(R.drawable.a_01_03_01_01);

		return iconDescript;
	}

}
