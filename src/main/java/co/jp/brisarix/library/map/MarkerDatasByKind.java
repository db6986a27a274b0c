/*
 * Keeps the markers of one kind together with that kind's MarkerKindSetting, and finds, replaces,
 * counts, shows, hides and removes them by the group and marker IDs stored in each marker's
 * MarkerCustomTag. Markers that carry no such tag are counted by count() but never match an ID
 * filter. addMarker replaces a marker with the same IDs and carries its visibility over to the new
 * one. setDispMode reapplies the anchor from the setting each time a marker is shown or hidden.
 * findDenseMarkers collects the visible markers that fall inside a latitude and longitude box.
 */
package co.jp.brisarix.library.map;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;

/**
 * KindIdと その KindIdに合致するマーカーのデータを管理する
 */
public class MarkerDatasByKind {


    public int kindId;
    /**
     * Supplies the anchor used by setDispMode; when null, markers are anchored at the centre (0.5,
     * 0.5).
     */
    public MarkerKindSetting setting;

    /**
     * Markers are expected to carry a MarkerCustomTag; the kindId of each tag is never compared,
     * since the whole list belongs to one kind.
     */
    private ArrayList<Marker> aryMarker;

    public MarkerDatasByKind() {
        aryMarker = new ArrayList<Marker>();
    }

    // 以降、管理用関数


    /**
     * マーカーのアイテム
     * @param groupId
     * @param markerId
     * @return
     */
    public Marker getMarker(int groupId, int markerId)
    {
        // A groupId of -1 matches any group.
        int markerMax;

        Marker oneObj;
        Marker resultObj;
        MarkerCustomTag oneTag;

        markerMax = aryMarker.size();
        resultObj = null;
        for (int idx = 0; idx < markerMax; ++idx)
        {
            oneObj = aryMarker.get(idx);
            // resultObj takes each marker before its test and is cleared when the test fails, so a
            // break leaves the match in it; markerId is compared exactly, with no -1 wildcard.
            resultObj = oneObj;

            // check Tag

            oneTag = MarkerCustomTag.getTagByMarker(oneObj);
            if (oneTag == null)
            {
                continue;
            }

            if ((groupId == MapDef.INVALID_MAPOBJ_GROUP_ID || oneTag.groupId == groupId) && oneTag.markerId == markerId)	break;

            resultObj = null;
        }

        return (resultObj);
    }

    /**
     * マーカーのアイテム 追加
     * @param targetMarker
     */
    public boolean addMarker(Marker targetMarker)
    {
        boolean bSucceed;
        bSucceed = false;

        if (targetMarker == null) return(bSucceed);

        MarkerCustomTag oneTag;

        oneTag = MarkerCustomTag.getTagByMarker(targetMarker);
        if (oneTag == null) return(bSucceed);

        // 同じIDのマーカーは消してから追加する
        Marker sameMarker;
        // Looks up by group and marker ID only, so with several matches the first one in list
        // order is replaced.
        sameMarker = getMarker(oneTag.groupId, oneTag.markerId);
        boolean bDispState;
        bDispState = false;
        if (sameMarker != null)
        {
            // The old marker's visibility is remembered so that the replacement inherits it.
            bDispState = sameMarker.isVisible();

            // Removed both from the map and from this list so that it is not left orphaned in
            // either.
            sameMarker.remove();
            aryMarker.remove(sameMarker);
        }

        aryMarker.add(targetMarker);

        if (bDispState)
        {
            // Matches by IDs, which after the replacement reaches only the new marker; it also
            // applies the kind's anchor. If the old marker was hidden or absent, the new marker
            // keeps whatever visibility it already had.
            setDispMode(true, oneTag.groupId, oneTag.markerId);
        }



        bSucceed = true;

        return (bSucceed);
    }

    /**
     * マーカーのアイテム件数
     * @return
     */
    public int	count()
    {
        int count;

        // Counts every stored entry, tagged or not.
        count = aryMarker.size();

        return (count);
    }

    /**
     * グループIDが合致するマーカーの数を取得
     * @param groupId
     * @return
     */
    public int countByGroupId(int groupId) {
        int count, idx;
        int markerMax;
        Marker targetMarker;
        MarkerCustomTag targetTag;

        count = 0;
        markerMax = this.aryMarker.size();
        for (idx = 0; idx < markerMax; ++idx) {
            targetMarker = this.aryMarker.get(idx);
            targetTag = MarkerCustomTag.getTagByMarker(targetMarker);
            if (targetMarker == null) {
                continue;
            }
            if (targetTag == null) {
                continue;
            }
            // No wildcard here: countByGroupId(-1) counts only the tags whose groupId is actually
            // -1.
            if (targetTag.groupId == groupId) {
                count += 1;
            }
        }

        return (count);
    }


    /**
     * マーカーの解除
     * @param groupId		-1 は 当てはめない
     * @param markerId
     * @param bErase		解除後に エリアからマーカーも消すか？
     * @return
     */
    public boolean remove(int groupId, int markerId, boolean bErase)
    {
        boolean bSucceed;
        bSucceed = false;

        int markerMax;
        Marker targetObj;

        markerMax = aryMarker.size();

        // Walks backwards so that removing by index does not skip the entry after a removed one.
        for (int idx = markerMax - 1; idx >= 0; --idx)
        {
            targetObj = aryMarker.get(idx);

            if (targetObj == null) continue;

            if ( !isTargetMarker(targetObj, groupId, markerId) )
            {
                continue;
            }

            // With bErase false the marker stays on the map but is no longer managed here.
            if (bErase)
            {
                targetObj.remove();
            }
            aryMarker.remove(idx);

            // True once at least one marker matched and was removed.
            bSucceed = true;
        }

        return (bSucceed);
    }


    /**
     * マーカーの表示/非表示
     * @param IsDisp
     * @param groupId		-1 は 当てはめない
     * @param markerId
     * @return
     */
    public boolean setDispMode(boolean IsDisp, int groupId, int markerId)
    {
        boolean bSucceed;
        bSucceed = false;

        int markerMax;
        Marker targetObj;

        markerMax = aryMarker.size();
        for (int idx = 0; idx < markerMax; ++idx)
        {
            targetObj = aryMarker.get(idx);

            // A null or untagged marker fails isTargetMarker, so it is skipped without being
            // dereferenced.
            if ( isTargetMarker(targetObj, groupId, markerId) )
            {
                // The anchor is reapplied on every show or hide, so a change to
                // setting.anchorPoint takes effect on the next call.
                DoubleXY oneAnchor = getAnchor();

                targetObj.setAnchor((float)oneAnchor.x, (float)oneAnchor.y);
                targetObj.setVisible(IsDisp);

                bSucceed = true;
            }
        }

        return (bSucceed);
    }


    // --- 以下は マーカーからの情報利用のもの ---

    /**
     * 範囲内に位置する 表示中のマーカーを集める
     * @param originMarker
     * @param latitudeMIn
     * @param latitudeMax
     * @param longitudeMin
     * @param longitudeMax
     * @return	範囲内のマーカー（0件もあり）、originMarker が null なら null
     */
    public ArrayList<Marker> findDenseMarkers(Marker originMarker, double latitudeMIn, double latitudeMax, double longitudeMin, double longitudeMax) {
        ArrayList<Marker> aryResult;

        // originMarker is used only as a null guard; the origin itself is included in the result
        // if it is visible and inside the box.
        if (originMarker == null) {
            return (null);
        }

        aryResult = new ArrayList<Marker>();

        int markerCnt, idx;
        Marker oneMarker;


        MarkerCustomTag oneTag;

        markerCnt = aryMarker.size();
        for (idx = 0; idx < markerCnt; ++idx) {
            oneMarker = aryMarker.get(idx);
            if (oneMarker == null) { continue; }

            oneTag = MarkerCustomTag.getTagByMarker(oneMarker);
            if (oneTag == null) {
                continue;
            }

            // 表示されていないのは、判定にも含めない

            if (!oneMarker.isVisible()) {
                continue;
            }

            if ( oneTag.isInRangeWithLatMin(latitudeMIn, latitudeMax, longitudeMin, longitudeMax) ) {
                aryResult.add(oneMarker);
            }
        }

        return (aryResult);
    }





    // --- 以下、共通機能 ---

    // マーカー指定の判定 共通
    private boolean isTargetMarker(Marker targetObj, int groupId, int markerId)
    {
        // Starts true and is cleared by any failed test; -1 for either ID skips that test, and an
        // untagged marker never matches.
        boolean bTarget;
        bTarget = true;

        MarkerCustomTag targetTag;

        targetTag = MarkerCustomTag.getTagByMarker(targetObj);
        if (targetTag == null)
        {
            bTarget = false;
        }

        if (bTarget)
        {
            if (groupId != MapDef.INVALID_MAPOBJ_GROUP_ID)
            {
                if (groupId != targetTag.groupId)
                {
                    bTarget = false;
                }
            }

        }

        if (bTarget)
        {
            if (markerId != MapDef.INVALID_MAPOBJ_TARGET_ID)
            {
                if (markerId != targetTag.markerId)
                {
                    bTarget = false;
                }
            }
        }

        return (bTarget);
    }

    // Anchor 表示位置指定
    private DoubleXY getAnchor()
    {
        DoubleXY oneXY;

        oneXY = null;
        // Returns the setting's own DoubleXY object, not a copy.
        if (setting != null)
        {
            oneXY = setting.anchorPoint;
        }
        else
        {
            oneXY = new DoubleXY(0.5, 0.5);
        }

        return (oneXY);
    }


}
