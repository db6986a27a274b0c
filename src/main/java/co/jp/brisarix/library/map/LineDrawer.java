/*
 * Builds one map polyline from a sequence of located points and shows or hides it on a GoogleMap.
 * Points are gathered by startLineMake, then addLinePoint, then finishLineMake, and that order is
 * required because the path list is null until started. finishLineMake turns two or more points
 * into a hidden polyline held in prepareLine, and doUiWork promotes it to currentLine and makes it
 * visible, or takes the current one off the map when hidden. The isVisible flag is shared by both
 * steps: setVisibleStandby sets the wanted mode, while finishLineMake overwrites it with whether a
 * line could be built.
 */
package co.jp.brisarix.library.map;

import android.graphics.Color;

import co.jp.brisarix.library.util.MapsUtil;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

/**
 * Line用マネージャのアイテム要素のクラス
 */
public class LineDrawer {

    private static final String TAG = "LineDrawer";

    // トラッキング軌跡線一本の太さ
    private static final float LINE_WIDTH_BASIC = 5.0f;

    // トラッキング軌跡線の描画の挿入間隔距離（数値が小さくなるほど粒度が細かくなるが、線の総ポイントが激増するのでほどほど）
    private static final double TRACKING_MIN_DISTANCE_KM = 0.00001000f;
    /**
     * The float literal is widened to double, so the threshold is the float nearest 0.00001, not
     * exactly 0.00001; the same value serves as the per-axis degree limit and as the MapsUtil
     * distance limit.
     */
    private static final double TRACKING_MIN_DISTANCE = TRACKING_MIN_DISTANCE_KM;

    public int kindId;
    public int groupId;
    public int lineId;

    /**
     * Read by doUiWork to choose between rebuilding and hiding; finishLineMake sets it true only
     * when a line of two or more points was built.
     */
    private boolean isVisible = false;
    private Polyline currentLine = null;
    /**
     * A polyline that has been added to the map hidden and is waiting for doUiWork to promote it
     * to currentLine.
     */
    private Polyline prepareLine = null;


    /**
     * Null until startLineMake runs; addLinePoint and finishLineMake return false while it is
     * null.
     */
    private ArrayList<LatLng> makingPath;

    public float lineWidth = LINE_WIDTH_BASIC;
    public int lineColor = Color.BLACK;

    /**
     * 表示モード セット
     * @param IsVisible		表示/非表示
     */
    public void setVisibleStandby (boolean IsVisible)
    {
        isVisible = IsVisible;
    }

    /**
     * 線 を 取り崩して、表示モードに合わせて作り直す
     */
    public void doUiWork(GoogleMap mapView)
    {
        // The visible branch always rebuilds from makingPath, and finishLineMake also removes any
        // existing polylines, so showing again never reuses an old Polyline object.
        if (isVisible)
        {
            // 現行を取り崩して、

            if (currentLine != null)
            {
                currentLine.remove();
                currentLine = null;
            }

            // 履歴指定範囲を 線情報にして、一本 生成、

            finishLineMake(mapView);

            // With fewer than two points prepareLine is null here, so nothing is shown and
            // currentLine stays null.
            currentLine = prepareLine;
            prepareLine = null;

            if (currentLine != null)
            {
                currentLine.setVisible(true);
            }
        }
        else
        {
            if (currentLine != null)
            {
                // The reference is kept in prepareLine after the polyline is removed from the map;
                // a later finishLineMake removes it again before building a new one.
                prepareLine  = currentLine;

                currentLine.remove();
                currentLine = null;
            }
        }
    }

    /**
     * 配列の位置から 線 を 引く 準備
     * @param pPosArray
     * @return false: FAIL
     */
    public boolean setLineDataByAry(GoogleMap mapView, ArrayList<GetLocationIf> pPosArray)
    {
        int pointMax;
        boolean bSucceed;
        bSucceed = false;

        if (pPosArray == null)		return(bSucceed);
        pointMax = pPosArray.size();
        // A null or empty array returns false without touching makingPath, so an earlier path
        // survives.
        if (pointMax <= 0)			return(bSucceed);

        // Starting resets makingPath, so the points gathered earlier are discarded and the line is
        // rebuilt from this array alone.
        if (startLineMake())
        {
            for (int pointIdx = 0; pointIdx < pointMax; ++pointIdx)
            {
                GetLocationIf oneIf = pPosArray.get(pointIdx);
                // A rejected point is skipped silently; the method's result does not reflect how
                // many points were kept.
                addLinePoint(oneIf);
            }

            // finishLineMake also returns true with fewer than two points, so success here means
            // only that a map was given, not that a line exists.
            if (finishLineMake(mapView))
            {
                bSucceed = true;
            }
        }

        return(bSucceed);
    }

    /**
     * 線の ポイント準備開始
     * @return
     */
    public boolean startLineMake()
    {
        // A fresh list replaces any points gathered before, so this must be called before
        // addLinePoint.
        makingPath = new ArrayList<LatLng>();
        return (true);
    }

    /**
     * 線のポイント 追加
     * @param targetIf		マーカーにした位置情報のインターフェースから取れる位置
     * @return
     */
    public boolean addLinePoint(GetLocationIf targetIf)
    {
        boolean bSucceed;
        bSucceed = false;

        if (makingPath == null)			return(bSucceed);
        if (targetIf == null)			return(bSucceed);

        LatLng targetLatLng = targetIf.getLocation();
        if (targetLatLng == null)		return(bSucceed);

        // The first point is accepted without any distance test because it has nothing to compare
        // against.
        if (makingPath.size() <= 0)
        {
            // 先頭のポイントは無条件で登録

            makingPath.add(targetLatLng);
        }
        else
        {
            // 線を引く条件判定 ( 一定範囲に配置された場合の線がたくさん引かれが発生)

            LatLng prevLatLng;
            prevLatLng = makingPath.get( makingPath.size() - 1 );

            // Rejects the point when both the latitude and the longitude moved by no more than the
            // threshold; e.g. prev (35.0, 135.0) and new (35.000005, 135.000008) differ by at most
            // 0.000008 on each axis, so the point is dropped.
            if (!isEnoughTrackingDistance(
                    targetLatLng.latitude, targetLatLng.longitude,
                    prevLatLng.latitude, prevLatLng.longitude))		return (false);

            double targetPointDist = MapsUtil.getDistance(
                    targetLatLng.latitude, targetLatLng.longitude,
                    prevLatLng.latitude, prevLatLng.longitude);
            // A second, independent test on the MapsUtil distance; the point must pass both tests
            // to be stored.
            if (!(targetPointDist > TRACKING_MIN_DISTANCE))					return (false);

            // 条件クリアなので点を登録

            makingPath.add(targetLatLng);
        }

        return(true);
    }

    /**
     * 作成済みの点で線を追加する
     * @return
     */
    public boolean finishLineMake(GoogleMap mapView)
    {
        boolean bSucceed;
        bSucceed = false;

        if (makingPath == null)		return(bSucceed);
        if (mapView == null)		return(bSucceed);

        // 2点以上で線情報にする
        // すでに生成されているものを 捨てて、最大まで作った 線のみにする

        if (currentLine != null)
        {
            // Both existing polylines are taken off the map first, so after this call this drawer
            // owns at most one polyline.
            currentLine.remove();
            currentLine = null;
        }
        if (prepareLine != null)
        {
            prepareLine.remove();
            prepareLine = null;
        }

        int pathMax = makingPath.size();
        // A polyline needs at least two points; with one point or none, no line is added and the
        // drawer is marked hidden.
        if (pathMax >= 2)
        {
            PolylineOptions oneLine = new PolylineOptions();
            oneLine.addAll(makingPath);
            oneLine.color(getLineColor());
            oneLine.width(getLineWidth());
            // Added hidden so that only doUiWork decides when it appears.
            oneLine.visible(false);

            prepareLine = mapView.addPolyline(oneLine);
            // This overrides any mode set earlier by setVisibleStandby, so a successful build
            // leaves the drawer marked visible.
            isVisible = true;
        }
        else
        {
            prepareLine = null;
            isVisible = false;
        }

        // True regardless of the point count, once the path and the map are non-null.
        bSucceed = true;

        return(bSucceed);
    }

    /**
     * @return	線の表示/非表示
     */
    public boolean isDispLine() {
        boolean isDispLine = false;
        if (this.isVisible) {
            isDispLine = true;
        }
        return isDispLine;
    }

    private static boolean isEnoughTrackingDistance(double nowLat, double nowLng, double prevLat, double prevLng) {
        // True when either axis changed by more than the threshold in degrees, so movement along a
        // single axis is enough.
        boolean isEnough = (Math.abs(prevLat - nowLat) > TRACKING_MIN_DISTANCE_KM ||
                Math.abs(prevLng - nowLng) > TRACKING_MIN_DISTANCE_KM);
        return isEnough;
    }

    /**
     * @return 線の太さ
     */
    private float getLineWidth() {
        return lineWidth;
    }

    /**
     * @return 線のカラー
     */
    private int getLineColor() {
        return lineColor;
    }

}
