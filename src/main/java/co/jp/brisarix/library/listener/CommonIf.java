/*
 * Groups two callback interfaces that report a success flag together with either a map Marker or a
 * String result.
 */
package co.jp.brisarix.library.listener;

import com.google.android.gms.maps.model.Marker;

public class CommonIf {

    /**
     * マーカー利用のリスナー
     */
    public interface MarkerListener
    {
        void onNotifyMarker (boolean bIsSuccess, Marker targetMarker);
    }

    /**
     * 文字列利用のリスナー
     */
    public interface StringListener
    {
        void onNotifyString (boolean bIsSuccess, String targetString);
    }

}
