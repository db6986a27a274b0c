/*
 * Serves as the tag object stored on a Google Maps Marker, carrying kind, group and marker IDs
 * plus an opaque userData payload. createMarkerWithPosition adds a hidden marker to the map and
 * attaches a fresh tag that refers back to it weakly. getTagByMarker recovers the tag from any
 * marker and yields null for foreign tags. The tag then answers position questions through that
 * back reference: getLocation feeds LineDrawer, and isInRangeWithLatMin serves the density search
 * in MarkerDatasByKind. Static helpers check a coordinate range and membership of a kind ID in a
 * list.
 */
package co.jp.brisarix.library.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Markerのカスタムタグに使う共通クラス
 */
public class MarkerCustomTag implements GetLocationIf {
    public int kindId;
    public int groupId;
    public int markerId;

    /**
     * Not read anywhere in this class; its meaning belongs to the caller.
     */
    public Object userData = null;

    /**
     * The marker holds the tag through setTag, while the tag refers back only weakly, so the tag
     * alone does not keep the marker reachable.
     */
    private WeakReference<Marker> parentMarkerRef = null;

    /**
     * Inclusive bounds used by isCorrectRange.
     */
    static final double LATITUDE_MIN_VALUE = -90.0;
    static final double LATITUDE_MAX_VALUE = +90.0;
    static final double LONGITUDE_MIN_VALUE = -180.0;
    static final double LONGITUDE_MAX_VALUE = +180.0;

    /**
     * Markerから当てはまる Tag を返す
     * @param targetMarker
     * @return	別の用途のtagに当たる場合は、null 返す
     */
    public static MarkerCustomTag getTagByMarker(Marker targetMarker) {
        Object oneTag;
        MarkerCustomTag resultTag;

        resultTag = null;
        if (targetMarker == null) {
            return (resultTag);
        }

        oneTag = targetMarker.getTag();

        if (oneTag == null) {
            return (resultTag);
        }

        // Compares the exact class, so a subclass instance is treated as a foreign tag and yields
        // null.
        if (oneTag.getClass() != MarkerCustomTag.class) {
            return (resultTag);
        }

        resultTag = (MarkerCustomTag) oneTag;

        return (resultTag);
    }

    /**
     * 位置指定による マーカーの有効化
     * @param targetMap		マップオブジェクト 「重要」 クラス内からは直接地図の参照はできない（ポインタは持たない）
     * @param targetPoint	マーカー位置
     * @return
     */
    public static Marker createMarkerWithPosition(GoogleMap targetMap, LatLng targetPoint) {
        Marker resultMarker;

        resultMarker = null;

        if (targetMap == null) {
            return (resultMarker);
        }
        if (targetPoint == null) {
            return (resultMarker);
        }

        // The marker is hidden right away; callers show it later, for example through
        // MarkerDatasByKind.setDispMode.
        resultMarker = targetMap.addMarker(new MarkerOptions().position(targetPoint));

        // デフォルトはオフの状態

        resultMarker.setVisible(false);

        // カスタムTag

        MarkerCustomTag customTag;
        // A new tag has all three IDs at 0 until the caller assigns them.
        customTag = new MarkerCustomTag();

        // weak参照を登録する

        customTag.parentMarkerRef = new WeakReference<Marker>(resultMarker);

        resultMarker.setTag(customTag);

        return (resultMarker);
    }

    /**
     * マーカーのポインタ取得
     * @return
     */
    public Marker getMarker() {
        // Null for a tag built with new outside createMarkerWithPosition and never given a marker
        // through changeMarkerRef.
        if (parentMarkerRef == null) return (null);

        return (parentMarkerRef.get());
    }

    /**
     * 弱い参照先の切り替えが必要な場合の処理
     * @param targetMarker
     */
    public void	changeMarkerRef(Marker targetMarker) {
        // Only the back reference changes; the new marker's own tag is not set here.
        parentMarkerRef = new WeakReference<Marker>(targetMarker);
    }

    // ------- GetLocationIf など、共通処理のインターフェース群 ------

    /**
     * 緯度 経度 の 配列値が取得できる事が条件
     * @return 緯度 経度
     */
    @Override
    public LatLng getLocation() {
        Marker parentMarker;

        // Null when the marker has been collected or was never linked; LineDrawer.addLinePoint
        // skips such points.
        parentMarker = getMarker();
        if (parentMarker == null) {
            return (null);
        }

        return (parentMarker.getPosition());
    }

    // ------- 判定処理 ------

    /**
     * 同じIDが設定されているか？の判定
     * @param targetTag
     * @return
     */
    public boolean isSameId(MarkerCustomTag targetTag) {
        boolean bSame;
        bSame = false;

        if (targetTag == null)				return(bSame);

        // userData and the marker itself are not compared, only the three IDs.
        if (kindId != targetTag.kindId)		return(bSame);
        if (groupId != targetTag.groupId)	return(bSame);
        if (markerId != targetTag.markerId)	return(bSame);

        bSame = true;

        return (bSame);
    }

    /**
     * 引数の緯度・経度の 範囲内チェック
     * @param targetLat
     * @param targetLng
     * @return
     */
    public static boolean isCorrectRange(double targetLat, double targetLng) {
        boolean bCorrect;
        bCorrect = false;
        // Both bounds are inclusive: (90.0, -180.0) passes, while (90.1, 0) fails; NaN fails every
        // comparison and gives false.
        if (LATITUDE_MIN_VALUE <= targetLat && targetLat <=  LATITUDE_MAX_VALUE) {
            if (LONGITUDE_MIN_VALUE <= targetLng && targetLng <=  LONGITUDE_MAX_VALUE) {
                bCorrect = true;
            }
        }

        return (bCorrect);
    }

    /**
     * 引数で渡されている マーカーのKindIdの配列の中に 所属しているかの判定
     * @param aryKindIds	取り得る Kind配列
     * @param targetKindId	マーカーのKindId
     * @return
     */
    public static boolean isTargetWithKindIds(ArrayList<Integer> aryKindIds, int targetKindId) {
        boolean bTarget;
        bTarget = false;


        if (aryKindIds == null)			return(bTarget);
        if (aryKindIds.size() <= 0)		return(bTarget);

        for(Integer oneId: aryKindIds) {
            // Null entries are skipped because the comparison below unboxes the Integer, and
            // unboxing null would throw.
            if (oneId == null) {
                continue;
            }

            // The Integer is unboxed, so values are compared, not references.
            if (oneId == targetKindId) {
                bTarget = true;
                break;
            }
        }

        return (bTarget);
    }

    /**
     * 範囲内に位置しているかの判定（境界値を含む）
     * @param latitudeMIn
     * @param latitudeMax
     * @param longitudeMin
     * @param longitudeMax
     * @return
     */
    public boolean isInRangeWithLatMin(double latitudeMIn, double latitudeMax, double longitudeMin, double longitudeMax) {
        boolean bTargetRange;
        bTargetRange = false;

        Marker parentMarker;
        LatLng oneCorrdinate;

        parentMarker = null;
        // Same lookup as getMarker, written inline.
        if (parentMarkerRef != null) {
            parentMarker = parentMarkerRef.get();
        }

        if (parentMarker == null) {
            return (bTargetRange);
        }

        oneCorrdinate = parentMarker.getPosition();

        if (oneCorrdinate == null ) {
            return (bTargetRange);
        }

        // Bounds are inclusive: a marker at latitude 35.0 passes a range of 35.0 to 36.0.
        if (oneCorrdinate.latitude < latitudeMIn)			return(bTargetRange);
        if (oneCorrdinate.latitude > latitudeMax)			return(bTargetRange);
        if (oneCorrdinate.longitude < longitudeMin)			return(bTargetRange);
        if (oneCorrdinate.longitude > longitudeMax)			return(bTargetRange);

        bTargetRange = true;

        return (bTargetRange);
    }


}
