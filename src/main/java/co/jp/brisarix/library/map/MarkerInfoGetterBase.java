/*
 * Supplies the title, snippet and icon used to build a marker's options. The base class returns
 * fixed field values and ignores the marker argument, so subclasses only set the fields in their
 * constructors. The icon is loaded from a resource ID, where -1 is the default and 0 means no
 * icon.
 */
package co.jp.brisarix.library.map;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;

/**
 * マーカーオプションで利用できる 情報要素を取得する 共通
 */
public class MarkerInfoGetterBase {
    public String strTitle;
    public String strSnippet;
    public int resIdIcon;

    public MarkerInfoGetterBase() {
        strTitle = "";
        strSnippet = "";
        resIdIcon  = MapDef.INVALID_MARKER_ICON_ID;
    }


    public String getTitleStr(Marker targetMarker) {
        return strTitle;
    }

    public String getSnippetStr(Marker targetMarker) {
        return strSnippet;
    }

    public BitmapDescriptor getIconImage(Marker targetMarker) {
        BitmapDescriptor iconImage;

        iconImage = null;

        // The default of -1 is non-zero, so loading is still attempted for it; any exception from
        // fromResource leaves the result null.
        if (resIdIcon != 0) {
            try {
                iconImage = BitmapDescriptorFactory.fromResource(resIdIcon);
            } catch (Exception e) {
            }
        }

        return (iconImage);
    }


}
