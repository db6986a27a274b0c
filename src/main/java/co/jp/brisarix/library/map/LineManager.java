/*
 * Keeps a list of LineDrawer objects keyed by kindId, groupId and lineId, and applies show, hide,
 * remove and count operations to the lines that match those IDs. A value of -1 (the MapDef
 * INVALID_MAPOBJ ids) in a filter matches any value, so the shorter overloads widen the match to a
 * whole group or kind. Show and hide go through each drawer's setVisibleStandby followed by
 * doUiWork, passing the map held in a weak reference. For this reason attachMapRef must be called
 * before any operation that reaches a matching line, because mapView is dereferenced directly.
 */
package co.jp.brisarix.library.map;

import com.google.android.gms.maps.GoogleMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Lineを管理するクラス
 */
public class LineManager {

    /**
     * Only cleared in the constructor; no method here reads or writes it otherwise.
     */
    public LineDrawer tempLine = null;

    /**
     * Lines are kept in insertion order; addLine keeps each ID triple unique by removing any
     * earlier match first.
     */
    private ArrayList<LineDrawer> aryLines = null;
    /**
     * Held weakly so the manager does not keep the map alive; once collected, get() hands null to
     * doUiWork.
     */
    private WeakReference<GoogleMap> mapView = null;


    /**
     * コンストラクタ
     */
    public LineManager() {
        tempLine = null;
        aryLines = new ArrayList<LineDrawer>();
    }

    /**
     * Mapの参照を登録
     *
     * @param targetObj
     */
    public void attachMapRef(GoogleMap targetObj) {
        mapView = new WeakReference<GoogleMap>(targetObj);
    }

    /**
     * 線を追加
     *
     * @param targetLine
     * @param IsVisible
     * @return
     */
    public boolean addLine(LineDrawer targetLine, boolean IsVisible) {
        boolean bSucceed;
        bSucceed = false;

        if (targetLine == null) {
            return (bSucceed);
        }

        // Removes any registered line with the same three IDs, including this object if it is
        // already registered; IDs of -1 act as wildcards, so a drawer with all IDs at -1 clears
        // every registered line.
        removeByObj(targetLine);

        aryLines.add(targetLine);
        // Show or hide runs through the ID match, which after the removal above reaches only this
        // drawer; showing rebuilds its polyline from its own gathered points.
        setDispMode(IsVisible, targetLine);

        bSucceed = true;

        return (bSucceed);
    }

    /**
     * 引数のIDに合致する線データの検索
     *
     * @param kindId
     * @param groupId
     * @param lineId
     * @return
     */
    public LineDrawer getLine(int kindId, int groupId, int lineId) {
        int lineMax;
        LineDrawer oneLine;

        lineMax = aryLines.size();
        for (int lineIdx = 0; lineIdx < lineMax; ++lineIdx) {
            oneLine = aryLines.get(lineIdx);
            if (oneLine == null) {
                continue;
            }

            // Exact match on all three IDs with no wildcard handling, and the first match in
            // insertion order wins.
            if (oneLine.kindId == kindId) {
                if (oneLine.groupId == groupId) {
                    if (oneLine.lineId == lineId) {
                        return (oneLine);
                    }
                }
            }
        }

        return (null);
    }

    /**
     * 指定したIDを持つ線を解除
     *
     * @param kindId : 種別ID 		-1 で当てはめない
     * @param groupId
     * @param lineId
     * @return
     */
    public boolean remove(int kindId, int groupId, int lineId) {
        boolean bSucceed;
        bSucceed = false;

        int lineMax;
        LineDrawer oneObj;

        // apply per line

        lineMax = aryLines.size();
        for (int idx = 0; idx < lineMax; ++idx) {
            // Walks from the end so that removing by index does not shift entries not yet visited;
            // e.g. with 3 lines, idx 0 reads index 2.
            oneObj = aryLines.get(lineMax - 1 - idx);
            if (oneObj == null) {
                continue;
            }

            // -1 skips this filter, so remove(-1, -1, -1) removes every non-null line.
            if (kindId != MapDef.INVALID_MAPOBJ_KIND_ID)
            {
                if (kindId != oneObj.kindId) {
                    continue;
                }
            }
            if (groupId != MapDef.INVALID_MAPOBJ_GROUP_ID)
            {
                if (groupId != oneObj.groupId) {
                    continue;
                }
            }

            if (lineId != MapDef.INVALID_MAPOBJ_TARGET_ID) {
                if (lineId != oneObj.lineId) {
                    continue;
                }
            }

            // The drawer is hidden through doUiWork to take its polyline off the map, then its
            // standby flag is restored so that isDispLine on the detached object reports the same
            // as before removal.
            boolean preVisible = oneObj.isDispLine();

            oneObj.setVisibleStandby(false);
            oneObj.doUiWork( mapView.get() );

            oneObj.setVisibleStandby(preVisible);

            aryLines.remove(lineMax - 1 - idx);
        }

        // True even when nothing matched.
        bSucceed = true;

        return (bSucceed);
    }

    /**
     * @param kindId
     * @param groupId
     * @return
     */
    public boolean remove(int kindId, int groupId) {
        boolean bSucceed = false;

        // Matches every line of the given kind and group.
        bSucceed = remove(kindId, groupId, MapDef.INVALID_MAPOBJ_TARGET_ID);

        return (bSucceed);
    }

    /**
     * @param kindId
     * @return
     */
    public boolean remove(int kindId) {
        boolean bSucceed = false;

        // Matches every line of the given kind.
        bSucceed = remove(kindId, MapDef.INVALID_MAPOBJ_GROUP_ID, MapDef.INVALID_MAPOBJ_TARGET_ID);

        return (bSucceed);
    }

    /**
     * 線のオブジェクトを指定し、対象を登録削除
     *
     * @param targetLine
     * @return
     */
    public boolean removeByObj(LineDrawer targetLine) {
        boolean bSucceed = false;

        if (targetLine == null) {
            return (bSucceed);
        }

        // Matching is by IDs, so any registered line sharing these IDs is removed, not only this
        // instance.
        bSucceed = remove(targetLine.kindId, targetLine.groupId, targetLine.lineId);

        return (bSucceed);
    }

    /**
     * 線の情報の変更
     *
     * @param targetLine
     * @param kindId
     * @param groupId
     * @param lineId
     * @return
     */
    public boolean changeLine(LineDrawer targetLine, int kindId, int groupId, int lineId) {
        boolean bSucceed;
        bSucceed = false;

        LineDrawer targetDirLine;
        // The line found may be a different instance that shares targetLine's IDs; its IDs are
        // changed in place and its list position stays the same.
        targetDirLine = getLine(targetLine.kindId, targetLine.groupId, targetLine.lineId);

        if (targetDirLine == null) {
            return (bSucceed);
        }

        targetDirLine.kindId = kindId;
        targetDirLine.groupId = groupId;
        targetDirLine.lineId = lineId;

        bSucceed = true;

        return (bSucceed);
    }

    /**
     * 表示/非表示を一括で
     *
     * @param IsDisp
     * @param kindId
     * @param groupId
     * @param lineId
     * @return
     */
    public boolean setDispMode(boolean IsDisp, int kindId, int groupId, int lineId) {
        boolean bSucceed;
        bSucceed = false;

        int lineMax;
        LineDrawer oneObj;

        // apply per line

        lineMax = aryLines.size();
        // Forward iteration is fine here because nothing is removed from the list.
        for (int idx = 0; idx < lineMax; ++idx)
        {
            oneObj = aryLines.get(idx);
            if (oneObj == null) {
                continue;
            }

            if (kindId != MapDef.INVALID_MAPOBJ_KIND_ID)
            {
                if (kindId != oneObj.kindId) {
                    continue;
                }
            }
            if (groupId != MapDef.INVALID_MAPOBJ_GROUP_ID)
            {
                if (groupId != oneObj.groupId) {
                    continue;
                }
            }
            if (lineId != MapDef.INVALID_MAPOBJ_TARGET_ID)
            {
                if (lineId != oneObj.lineId) {
                    continue;
                }
            }

            // Setting the mode before doUiWork matters, since doUiWork reads it to decide whether
            // to rebuild or hide.
            oneObj.setVisibleStandby(IsDisp);
            oneObj.doUiWork( mapView.get() );
        }

        // True even when no line matched.
        bSucceed = true;

        return (bSucceed);
    }

    /**
     * @param IsDisp
     * @param kindId
     * @param groupId
     * @return
     */
    public boolean setDispMode(boolean IsDisp, int kindId, int groupId) {
        boolean bSucceed;
        bSucceed = false;

        bSucceed = setDispMode(IsDisp, kindId, groupId, MapDef.INVALID_MAPOBJ_TARGET_ID);

        return (bSucceed);
    }

    /**
     * @param IsDisp
     * @param kindId
     * @return
     */
    public boolean setDispMode(boolean IsDisp, int kindId)
    {
        boolean bSucceed;
        bSucceed = false;

        bSucceed = setDispMode(IsDisp, kindId, MapDef.INVALID_MAPOBJ_GROUP_ID, MapDef.INVALID_MAPOBJ_TARGET_ID);

        return (bSucceed);
    }

    /**
     * 線のオブジェクトを指定し、表示/非表示を登録
     * @param IsDisp
     * @param targetLine
     * @return
     */
    public boolean setDispMode(boolean IsDisp, LineDrawer targetLine) {
        boolean bSucceed;
        bSucceed = false;

        // Matches by IDs, so every line sharing targetLine's IDs changes mode, and -1 IDs widen
        // the match.
        bSucceed = setDispMode(IsDisp, targetLine.kindId, targetLine.groupId, targetLine.lineId);

        return (bSucceed);
    }

    /**
     * 線のアイテム件数取得 （Index 順番指定ではなく、合致するもの数の取得）
     * @param kindId
     * @param groupId
     * @return
     */
    public int getCountByKind(int kindId, int groupId) {
        // lineId is not compared; getCountByKind(-1, -1) counts every non-null line.
        int resultCnt = 0;
        int lineMax;
        LineDrawer oneObj;

        lineMax = aryLines.size();
        for (int idx = 0; idx < lineMax; ++idx)
        {
            oneObj = aryLines.get(idx);

            if (oneObj == null) continue;

            if (kindId != MapDef.INVALID_MAPOBJ_KIND_ID)
            {
                if (kindId != oneObj.kindId) {
                    continue;
                }
            }
            if (groupId != MapDef.INVALID_MAPOBJ_GROUP_ID)
            {
                if (groupId != oneObj.groupId) {
                    continue;
                }
            }

            resultCnt++;
        }

        return (resultCnt);
    }

}
