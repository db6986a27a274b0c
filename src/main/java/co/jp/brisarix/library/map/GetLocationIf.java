package co.jp.brisarix.library.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * 緯度/経度を返す機能の共通インタフェース
 */
public interface GetLocationIf {
    /**
     * 緯度 経度 の 配列値が取得できる事が条件
     * @return 緯度 経度
     */
    LatLng getLocation();
}
