/*
 * Keeps map markers grouped by a kind id, with one settings object and one marker collection per
 * kind. Adding, lookup, removal, visibility changes, counting and dense-area searches are each
 * sent to the collection for the marker's kind. Every public call finds that per-kind entry
 * through getMarkerDatasByKind, which searches the list in order and remembers the last hit in a
 * weak cache. Register a kind's setting before adding markers of that kind, because icon, title
 * and snippet are applied only when a marker is added. Visibility changes take effect only after
 * attachMapRef has stored a map that is still reachable.
 */
package co.jp.brisarix.library.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * マーカー（アイコン）管理クラス
 */
public class MarkerManager {
    // マーカーデータをｎ種類持っているデータ
    private ArrayList<MarkerDatasByKind> aryMarkers = new ArrayList<>();

    // マーカーデータのキャッシュ用
    private WeakReference<MarkerDatasByKind> cacheMarkerDataByKind = null ;

    // 地図参照
    private WeakReference<GoogleMap> mapView = null ;

    /**
     * GoogleMap参照セット
     * （表示切替時に必要）
     * @param map		GoogleMap参照
     */
    public void attachMapRef( GoogleMap map ) {
        // Held weakly so this manager does not keep the map alive; once the map has been
        // collected, every setDispMode call returns false until a new map is attached.
        mapView = new WeakReference<GoogleMap>( map ) ;
    }

    /**
     * マーカーのkind別設定を登録する<br/>
     * <b>必ず種類別に１つだけ</b>呼び出すこと（アイコン画像とかコールバック処理とか全マーカー共通にする）
     * @param setting		設定
     * @return	true:成功
     */
    public boolean addMarkerKindSetting(MarkerKindSetting setting) {
        boolean ret = false ;
        if( setting != null ) {
            // Lookup with creation, so a setting can be registered before any marker of its kind
            // exists; a second call for the same kindId replaces the earlier setting, and markers
            // already added keep the icon and texts they were given.
            MarkerDatasByKind targetDatas = getMarkerDatasByKind( setting.kindId, true );
            if( targetDatas != null ) {
                targetDatas.setting = setting ;
                ret = true ;
            }
        }
        return ret ;
    }

    /**
     * マーカーデータの追加<br/>
     * 　customTagが設定されていることが前提。
     * @param newMarker	追加するマーカー
     * @param isDisp	追加後表示するか
     * @return true:追加できた
     */
    public boolean addMarker( Marker newMarker, boolean isDisp ) {
        boolean ret = false ;
        if( newMarker != null ) {
            // The kind is read from the marker's custom tag; a marker without a tag is not stored
            // and false is returned.
            MarkerCustomTag tag = MarkerCustomTag.getTagByMarker( newMarker ) ;
            if( tag != null ) {
                MarkerDatasByKind targetDatas = getMarkerDatasByKind( tag.kindId, true );
                if( targetDatas != null ) {
                    // ret reflects only whether the kind list accepted the marker; the icon, title
                    // and snippet below are applied even when it did not.
                    ret = targetDatas.addMarker( newMarker ) ;

                    // アイコン画像・タイトル・スニペットをセット
                    if( targetDatas.setting != null ) {
                        BitmapDescriptor iconImg = targetDatas.setting.infoGetter.getIconImage(newMarker);
                        // A null icon from the getter leaves the current icon in place, while
                        // title and snippet are set even when the getter returns null for them.
                        if( iconImg != null ) {
                            newMarker.setIcon( iconImg );
                        }
                        newMarker.setTitle( targetDatas.setting.infoGetter.getTitleStr(newMarker) );
                        newMarker.setSnippet( targetDatas.setting.infoGetter.getSnippetStr(newMarker) );
                    }

                    // Only showing is triggered here; passing false does not hide the marker, and
                    // showing needs the map reference from attachMapRef.
                    if( isDisp ) {
                        this.setDispMode( isDisp, newMarker );
                    }
                }
            }
        }
        return ret ;
    }

    /**
     * マーカー取得（kindIdとmarkerIdで探します）
     * @param targetKindId  指定の種類ID
     * @param targetGroupId 指定のグループID（不明の場合-1指定するとgroupId条件検索しない処理となる）
     * @param targetMarkerId 指定のマーカーID
     * @return 見つかったMarker
     */
    public Marker getMarker(int targetKindId, int targetGroupId, int targetMarkerId) {
        Marker ret = null ;
        // No creation on a read, so asking for an unknown kind returns null without adding an
        // entry for it.
        MarkerDatasByKind targetDatas = getMarkerDatasByKind( targetKindId, false );
        if( targetDatas != null ) {
            ret = targetDatas.getMarker( targetGroupId, targetMarkerId );
        }
        return ret ;
    }

    /**
     * マーカー削除（kindIdとmarkerIdで探します）
     * @param targetKindId  指定の種類ID
     * @param targetGroupId 指定のグループID（不明の場合-1指定するとgroupId条件検索しない処理となる）
     * @param targetMarkerId 指定のマーカーID
     * @param isRemoveFromMap true:地図上からマーカーを消す
     * @return true:削除した false:なかった
     */
    public boolean remove(int targetKindId, int targetGroupId, int targetMarkerId,
                          boolean isRemoveFromMap ) {
        boolean ret = false ;
        // Unlike getMarker, this lookup creates an entry for a kind not seen before, so the list
        // of kinds can grow from removal calls alone.
        MarkerDatasByKind targetDatas = getMarkerDatasByKind( targetKindId, true );
        if( targetDatas != null ) {
            ret = targetDatas.remove( targetGroupId, targetMarkerId, isRemoveFromMap );
        }
        return ret ;
    }

    /**
     * マーカー削除（kindIdとmarkerIdで探します）
     * @param targetKindId  指定の種類ID
     * @param targetGroupId 指定のグループID（不明の場合-1指定するとgroupId条件検索しない処理となる）
     * @param targetMarkerId 指定のマーカーID
     * @return true:削除した false:なかった
     */
    public boolean remove(int targetKindId, int targetGroupId, int targetMarkerId ) {
        // Defaults to also taking the marker off the map.
        return remove( targetKindId, targetGroupId, targetMarkerId, true );
    }

    /**
     * 条件に合うマーカー（のみ）を削除する<br/>
     * groupIdだけ指定すると指定した種類のグループだけ削除される
     * @param targetKindId  指定の種類ID
     * @param targetGroupId 指定のグループID（不明の場合-1指定するとgroupId条件検索しない処理となる）
     * @return true:１件以上削除した false:ヒットなし
     */
    public boolean remove( int targetKindId, int targetGroupId ) {
        // Passing the invalid marker id widens the match from one marker to the whole group.
        return remove(targetKindId, targetGroupId, MapDef.INVALID_MAPOBJ_TARGET_ID ) ;
    }

    /**
     * 条件に合うマーカー（のみ）を削除する<br/>
     * kindIdだけ指定すると指定した種類の全マーカー削除される
     * @param targetKindId  指定のID<br/>
     *                      このkindIdに紐づくマーカーがすべてremoveされる
     * @return true:１件以上削除した false:ヒットなし
     */
    public boolean remove( int targetKindId ) {
        // With both the group id and the marker id invalid, every marker of the kind matches.
        return remove(targetKindId, MapDef.INVALID_MAPOBJ_GROUP_ID, MapDef.INVALID_MAPOBJ_TARGET_ID ) ;
    }

    /**
     * すでに登録済みのマーカーを、異なる情報で登録しなおす
     * @param existMarker		移動マーカー
     * @param newKindId			新しい種類ID
     * @param newGroupId		新しいグループID
     * @param newMarkerId		新しいマーカーID
     * @return true:移動できた
     */
    public boolean changeMarker( Marker existMarker, int newKindId, int newGroupId, int newMarkerId ) {
        // existMarker must not be null, since its visibility is read before any check; that
        // visibility is reused so that a hidden marker is not shown again by addMarker.
        boolean ret = false ;
        // 現在の表示状態を保管
        boolean isDisp = existMarker.isVisible() ;
        // 新しい情報を設定
        MarkerCustomTag existTag = MarkerCustomTag.getTagByMarker( existMarker ) ;
        // The removal has to search with the old ids still in the tag, so it runs before the tag
        // fields are rewritten; false asks for the Marker object to stay on the map so that the
        // same object can be registered again under the new ids.
        if( existTag != null ) {
            // いったん現状削除
            if( remove( existTag.kindId, existTag.groupId, existTag.markerId, false ) ) {
                // 新しいデータ設定
                existTag.kindId = newKindId ;
                existTag.groupId = newGroupId ;
                existTag.markerId = newMarkerId ;
                // 追加
                if( addMarker( existMarker, isDisp ) ) {
                    // If re-adding fails after a successful removal, the marker is not restored
                    // under its old ids and false is returned.
                    ret = true ;
                }
            }
        }
        return ret ;
    }

    /**
     * 表示・非表示を切り替え（kindId=レベルベース）
     * @param isDisp		true:表示
     * @param targetKindId	設定したい種類ID
     * @param targetGroupId 指定したいグループID<br/>
     *                      ※-1指定すると含まれるgroupId全部表示する動作となる
     * @param targetMarkerId 指定したいマーカーID
     * @return true:切替えした
     */
    public boolean setDispMode( boolean isDisp, int targetKindId, int targetGroupId, int targetMarkerId) {
        boolean ret = false ;
        // Nothing is changed unless attachMapRef was called and the map is still reachable; the
        // map only gates the call and is not passed on.
        if( mapView != null ) {
            GoogleMap map = mapView.get() ;
            if( map != null ) {
                // Creating lookup, so switching visibility for an unknown kind adds an empty entry
                // for it.
                MarkerDatasByKind targetDatas = getMarkerDatasByKind( targetKindId, true );
                if( targetDatas != null ) {
                    ret = targetDatas.setDispMode( isDisp, targetGroupId, targetMarkerId);
                }
            }
        }
        return ret ;
    }

    /**
     * 表示・非表示を切り替え（kindId=レベルベース）
     * @param isDisp		true:表示
     * @param targetKindId	設定したい種類ID
     * @param targetGroupId 指定したいグループID<br/>
     *                      ※-1指定すると含まれるgroupId全部表示する動作となる
     * @return true:切替えした
     */
    public boolean setDispMode( boolean isDisp, int targetKindId, int targetGroupId) {
        // The invalid marker id widens the switch to the whole group.
        return setDispMode( isDisp, targetKindId, targetGroupId, MapDef.INVALID_MAPOBJ_TARGET_ID ) ;
    }

    /**
     * 表示・非表示を切り替え（kindId=レベルベース）
     * @param isDisp		true:表示
     * @param targetKindId	設定したい種類ID
     * @return true:切替えした
     */
    public boolean setDispMode( boolean isDisp, int targetKindId) {
        // Invalid group and marker ids widen the switch to every marker of the kind.
        return setDispMode( isDisp, targetKindId, MapDef.INVALID_MAPOBJ_GROUP_ID, MapDef.INVALID_MAPOBJ_TARGET_ID ) ;
    }

    /**
     * マーカーを指定して表示を切替える
     * @param isDisp			true:表示する
     * @param copyTemplate		切り替えるマーカー
     * @return true:切替した
     */
    public boolean setDispMode( boolean isDisp, Marker copyTemplate ) {
        boolean ret = false ;
        if( copyTemplate != null ) {
            MarkerCustomTag targetTag = MarkerCustomTag.getTagByMarker( copyTemplate ) ;
            if( targetTag != null ) {
                // Kind, group and marker ids come from the tag, so this acts on whichever stored
                // marker matches those ids; a marker without a tag gives false.
                ret = setDispMode( isDisp, targetTag.kindId, targetTag.groupId, targetTag.markerId );
            }
        }
        return ret ;
    }

    /**
     * 検索条件の数（件数）を取得する<br/>
     * groupIdを指定した場合はその件数だけ返す
     * @param kindId		見たい種類のID
     * @param groupId		見たい種類、グループのID（不明の場合は-1を指定すると種類単位の件数を取得する）
     * @return 件数
     */
    public int getCount(int kindId, int groupId) {
        int res = 0 ;
        MarkerDatasByKind targetDatas = getMarkerDatasByKind( kindId, true );
        if( targetDatas != null ) {
            // The invalid group id selects the whole-kind count: for example getCount(2,
            // MapDef.INVALID_MAPOBJ_GROUP_ID) counts every marker of kind 2, while getCount(2, 5)
            // counts only group 5.
            if( groupId != MapDef.INVALID_MAPOBJ_GROUP_ID ) {
                res = targetDatas.countByGroupId(groupId);
            } else {
                res = targetDatas.count();
            }
        }
        return res ;
    }

    /**
     * 密集しているポイントを検索する
     * @param baseMarker					基準マーカー
     * @param latRangeMin                   表示範囲の緯度（検索範囲）
     * @param latRangeMax
     * @param lngRangeMin                   表示範囲の経度（検索範囲）
     * @param lngRangeMax
     * @param targetKindIds 対象にしたい種類ID（複数可）
     * @return 該当したマーカーのリスト。ヒットなしの場合は0件のリスト、引数がnullの場合はnull
     */
    public ArrayList<Marker> findDenseMarkers( Marker baseMarker,
                                               double latRangeMin, double latRangeMax,
                                               double lngRangeMin, double lngRangeMax,
                                               ArrayList<Integer> targetKindIds ) {
        ArrayList<Marker> resultMarkers = null ;

        // Either argument being null gives null rather than a list; an empty list means nothing
        // matched.
        if( baseMarker != null && targetKindIds != null ) {
            resultMarkers = new ArrayList<>();
            MarkerDatasByKind targetDatas ;
            int endLoop = targetKindIds.size();
            for( int i = 0 ; i < endLoop ; i++ ) {
                // Kinds not yet registered are skipped rather than created; a kindId listed twice
                // is searched twice and its hits are appended twice.
                targetDatas = getMarkerDatasByKind(targetKindIds.get(i), false);
                if( targetDatas != null ) {
                    // 検索実行
                    ArrayList<Marker> itemArray = targetDatas.findDenseMarkers(
                            baseMarker,
                            latRangeMin, latRangeMax, lngRangeMin, lngRangeMax );
                    if( itemArray != null && itemArray.size() > 0 ) {
                        // Hits are concatenated in the order of targetKindIds.
                        resultMarkers.addAll( itemArray );
                    }
                }
            }
        }
            return resultMarkers ;
    }



    /**
     * 内部使用変数初期化
     */
    private void initVariables() {
        aryMarkers = new ArrayList<>();
        // The cache is cleared together with the list; otherwise it could still return an entry
        // from the discarded list.
        cacheMarkerDataByKind = null ;
    }

    /**
     * 種別指定で指定された種類に応じたマーカーデータを返す<br/>
     * @param kindId		種別／種類
     * @param isCreate		true:該当データがない場合は新しく作成する
     * @return	該当データ
     */
    private MarkerDatasByKind getMarkerDatasByKind( int kindId, boolean isCreate ) {
        MarkerDatasByKind ret = null ;

        // キャッシュをチェックし、あるなら返す
        if( cacheMarkerDataByKind != null ) {
            // The cache is weak, but aryMarkers also holds the entry strongly, so the cached entry
            // stays reachable while it is in the list.
            ret = cacheMarkerDataByKind.get() ;
            if( ret != null && ret.kindId == kindId ) {
                return ret ;
            }
        }

        ret = null ;
        MarkerDatasByKind targetItem ;
        int endItemLoop = aryMarkers.size();
        // Linear search; the first entry with a matching kindId wins.
        for( int i = 0 ; i < endItemLoop ; i++ ) {
            targetItem = aryMarkers.get(i);
            if( targetItem != null ) {
                if( targetItem.kindId == kindId ) {
                    ret = targetItem ;
                    break;
                }
            }
        }

        // Only creating callers reach this branch; new entries are appended, so kinds keep the
        // order in which they were first requested.
        if( ret == null && isCreate ) {
            ret = new MarkerDatasByKind() ;
            ret.kindId = kindId ;
            aryMarkers.add( ret ) ;
        }

        if( ret != null ) {
            // Remembers the latest hit: with kinds 1 and 3 stored and the cache on kind 1, a
            // request for 3 scans the list, finds it at index 1 and moves the cache, so the next
            // request for 3 returns at the cache check without scanning.
            cacheMarkerDataByKind = new WeakReference<>( ret )  ;
        }

        return ret ;
    }


}
