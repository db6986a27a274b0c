/*
 * Imports a GPX route into the flight plan store, but only when the root's creator attribute
 * equals IMPORT_FORMAT_SKYVECTOR. doAfterRead checks the rtept list and caps its length, then runs
 * three passes over the same nodes. markNeedAddWpt sets userFlag on each point that is neither
 * stored yet nor repeated earlier in the file. convRteptAry2WptAry turns every node into a
 * waypoint and gives the flagged ones slots found by the manager, and setFplManOfNodeAry stores
 * only the flagged ones. updateFplInfoWithName then fills a route with all waypoints in file
 * order, and because the passes share the userFlag left on the nodes, they must run in this order.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import java.util.ArrayList;
import java.util.Arrays;

public class ReadGpxCore extends UseXmlCoreBase {
    private static final String TAG = "ReadGpxCore";
    private static final String GPX_NODE_DEF_NAME = "name";
    private static final String GPX_NODE_DEF_LAT = "lat";
    private static final String GPX_NODE_DEF_LON = "lon";

    /**
     * 解析済xmlツリーから必要なデータを適宜取得して設定
     *
     * @return スレッド終了理由
     */
    protected CommonWorkerThreadDef.ThreadFinishCause doAfterRead() {
        // The three steps are reported by notifyProgressCount(1), (2) and (3) below, after the
        // marking pass, after the conversion, and after the route is built.
        super.setMaxCount(3);   // Before:1, Reading:1, After:1
        CommonWorkerThreadDef.ThreadFinishCause stopCause;

        // Single-pass loop: every break leaves stopCause set and falls through to the one return
        // at the end; only the missing-slot case below returns directly.
        do {
            if (xmlRootNode == null) {
                // ルートノードは必ず必須
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
                break;
            }
            
            if (isCanceled()) {
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishCanceled;
                break;
            }

            // creator属性 ( SkyVector であるかどうか判定に使用)
            String creator = xmlRootNode.getAttrStr("creator");
            // A missing creator attribute is treated like a different one, and the finish
            // parameters tell the caller the file kind and the one format that is accepted.
            if ((creator == null) || (!creator.equals(RSAVI1ADefine.IMPORT_FORMAT_SKYVECTOR))) {
                // 予定しないフォーマット
                setFinishParamValue("GPX", ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_KIND);
                setFinishParamValue(RSAVI1ADefine.IMPORT_FORMAT_SKYVECTOR, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_FORMAT);
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedUnexpectedFormat; 
                break;
            }
            
            // 最初のrte子ノードのname要素を取得
            UseXmlNode nameNode = xmlRootNode.getElementOfPath(new ArrayList<String>(Arrays.asList(
                "gpx", 
                    "rte",
                        GPX_NODE_DEF_NAME)));

            String wayPointName = null;
            if (nameNode != null) {
                wayPointName = nameNode.value;
            }
            // With no route name, wayPointName stays null, and updateFplInfoWithName later puts a
            // default name in its place.
            if (wayPointName != null) {
                if (wayPointName.length() > RSAVI1ADefine.N_NAME_MAX_LEN) {
                                // 無理やり12字にする
                    wayPointName = wayPointName.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
                }
            }
            
            // rteptノード配列を取得
            ArrayList<UseXmlNode> rteptAry = xmlRootNode.getElementsArrayOfPath(new ArrayList<String>(Arrays.asList(
                "gpx", 
                    "rte",
                        "rtept")));
            // The upper bound below checks the full rtept count before truncation, so a file with
            // more than N_WAYPOINT_MAX_NUM points is rejected even though at most
            // N_FLIGHTPLAN_WPT_MAX_NUM of them would be imported.
            int rteptNum = rteptAry.size();
                    
            // サイズチェック (空、300点超)
            if (rteptNum <= 0) {
                // 空
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseEmpty;
                break;
            } else if (rteptNum > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                // 300点超
                setFinishParamInteger(rteptNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedTooManyElements;
                break;
            }
            
            // 一時変数
            int truncatedNum = 0;
            
            // 50エレメントまでを処理対象とし、それ以降は切り捨て
            if (rteptNum > RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM) {
                // Example: 60 points against a limit of 50 give truncatedNum 10, which is reported
                // to the caller, and only the first 50 nodes go on.
                truncatedNum = rteptNum - RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM;
                setFinishParamInteger(truncatedNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_TRUNCATED_NUM);

                // 不要分の切取り
                rteptAry = new ArrayList<UseXmlNode>(rteptAry.subList(0, RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM));
                // rteptNum now equals N_FLIGHTPLAN_WPT_MAX_NUM, and every later pass works on the
                // shortened list only.
                rteptNum = rteptAry.size();
            }
                                
            // 追加すべきrteptのノードには、ユーザーデータフラグを立てる
            ArrayList<UseXmlNode> rteptAryNeedAdd = markNeedAddWpt(rteptAry);
            // null comes back when a node is null or its lat/lon cannot be read; an empty list is
            // valid and means every point already exists.
            if (rteptAryNeedAdd == null) {
                // 変換に失敗
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                break;
            }

            // Only new points need free storage, so capacity below is checked against this count,
            // not the full route length.
            int rteptNumNeedAdd = rteptAryNeedAdd.size();
            
            notifyProgressCount(1);

            if (isCanceled()) {
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishCanceled;
                break;
            }
            
            // 残容量チェック(=現在の点数+追加するエレメント数)
            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
            int wptNum = fplMan.getWptNumAll();
            // Example with a limit of 300: 290 stored plus 15 new gives 305, so the read stops and
            // reports 15 needed against 10 free.
            if (wptNum + rteptNumNeedAdd > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                // wptを追加できる空きエリアが残っていない場合
                setFinishParamInteger(rteptNumNeedAdd, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                setFinishParamInteger(RSAVI1ADefine.N_WAYPOINT_MAX_NUM - wptNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_NOW_SPACE);
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedReadNotEnoughEmpty;
                break;
            }

            // 格納開始グループ/チャンネルNoを決定する
            ArrayList<TransWayPointInfo> storeStartInfoAry = fplMan.findImportGroupAndChNoWithWptNum(rteptNumNeedAdd);
            // Slots are requested only for new points. If nothing comes back and there is nothing
            // to add, a dummy start at group 1 channel 1 is supplied, because convRteptAry2WptAry
            // rejects an empty start list; every node then reuses a stored waypoint, so no channel
            // is taken.
            if ((storeStartInfoAry == null) || (storeStartInfoAry.size() <= 0)) {
                if (rteptNumNeedAdd > 0) {
                    // 追加対象があるのに格納先が見つからない場合
                    return CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedReadXml;
                    
                } else {
                    // 追加対象が無い場合はダミーの開始位置を使用
                    TransWayPointInfo wptDummy = new TransWayPointInfo();
                    wptDummy.GroupNo = 1;
                    wptDummy.ChNo = 1;
                    storeStartInfoAry = new ArrayList<TransWayPointInfo>();
                    storeStartInfoAry.add(wptDummy);
                }
            }
            
            // rteptをwaypointに移し替えます
            ArrayList<TransWayPointInfo> wptAry = convRteptAry2WptAry(rteptAry, storeStartInfoAry);
            // On success wptAry holds exactly one waypoint per rtept in the same order, and
            // setFplManOfNodeAry depends on that to pair them by index.
            if ((wptAry == null) || (wptAry.size() <= 0)) {
                // 変換に失敗
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                break;
            }
            
            notifyProgressCount(2);

            // 転写済XML nodeから必要な情報を設定
            if (isCanceled()) {
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishCanceled;
                break;
            }

            // New points reach the manager only here, after conversion has assigned their group
            // and channel.
            setFplManOfNodeAry(rteptAry, wptAry);
            
            // 名前情報を使ってDBに登録します
            TransFlightPlanInfo fpl = updateFplInfoWithName(wayPointName, wptAry);
            if (fpl == null) {
                // 変換に失敗
                stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                break;
            }
            
            // The built flight plan is handed to the caller under READ_XML_PARAM_KEY_FPL only on
            // success.
            setFinishParamValue(fpl, ReadXmlCommonDef.READ_XML_PARAM_KEY_FPL);
            notifyProgressCount(3);
            
            stopCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess;
            break;
        } while (true);
        
        return stopCause;
    }

    /**
     * rtept配列をwaypoint配列に変換
     *
     * @param targetAry 対象配列
     * @param storeStartInfoAry 格納先 開始位置
     */
    private ArrayList<TransWayPointInfo> convRteptAry2WptAry(ArrayList<UseXmlNode> targetAry, ArrayList<TransWayPointInfo> storeStartInfoAry) {
        // Returns one waypoint per node, in node order, or null on any failure. Each start entry
        // supplies a group and a first channel, and channels then advance by one per new point up
        // to 300.
        if (targetAry == null || storeStartInfoAry == null || targetAry.size() <= 0 || storeStartInfoAry.size() <= 0) {
            return null;
        }

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        ArrayList<TransWayPointInfo> result = new ArrayList<>();
        // doneNodeNum indexes targetAry across all start entries, so when one entry's channels run
        // out, the next entry continues with the next node.
        int doneNodeNum = 0;
        int nodeMax = targetAry.size();
        int storeInfoMax = storeStartInfoAry.size();

        // データベースの有効な配列領域
        for (int i = 0; i < storeInfoMax; i++) {
            TransWayPointInfo storeInfo = storeStartInfoAry.get(i);
            if (storeInfo == null) {
                return null;
            }
            // 1～300
            for (int ch = storeInfo.ChNo; ch <= RSAVI1ADefine.N_WAYPOINT_MAX_NUM; ch++) {
                // Example with a limit of 300: starting at group 2 channel 298, the nodes new,
                // stored, new, new get channel 298, a reused waypoint, then 299 and 300; a fifth
                // new node would move on to the next start entry.
                UseXmlNode currentNode = targetAry.get(doneNodeNum);
                if (currentNode == null) {
                    return null;
                }
                // 一点ずつ変換
                TransWayPointInfo wptOne = convRtept2Wpt(currentNode, storeInfo.GroupNo, ch);
                if (wptOne == null) {
                    return null;
                }
                
                TransWayPointInfo wptByFind = null;
                if (currentNode.userFlag) {
                    result.add(wptOne);
                } else {
                    // A node without userFlag either exists in the manager or repeats an earlier
                    // node of this file; the repeat is not stored yet, hence the second search in
                    // result.
                    wptByFind = fplMan.findSameWptWithName(wptOne.WaypointName, wptOne.dLatitude, wptOne.dLongitude);
                    if (wptByFind == null) {
                        // 既存に見つからない場合、変換済のリストから検索する
                        wptByFind = findRteptFromWptAry(result, wptOne);
                    }
                    if (wptByFind == null) {
                        CommonLogging.logger(0, TAG, "wptByFind == null");
                        return null;
                    } else {
                        // The found waypoint itself is added, keeping its own group and channel
                        // rather than those of wptOne.
                        result.add(wptByFind);
                        // A point that reuses a stored waypoint takes no slot.
                        ch--;
                    }
                }
                
                doneNodeNum ++;
                if (doneNodeNum >= nodeMax) {
                    // 全部転写済
                    return result;
                }
            }
        }
        
        // Reached only when every start entry ran out of channels before all nodes were converted.
        return null;
    }

    /**
     * rteptから、waypointに変換します (名称、グループ、番号、タイプ、経緯度を設定)
     *
     * @param target 変換対象
     * @return 変換済ウェイポイント
     */
    private TransWayPointInfo convRtept2Wpt(UseXmlNode target, short grpNo, int chNo) {
        TransWayPointInfo result = null;
        // A group above N_GROUP_MAX_NUM or a channel above N_WAYPOINT_MAX_NUM yields null, which
        // callers treat as a conversion failure.
        if ((target == null) || (grpNo > RSAVI1ADefine.N_GROUP_MAX_NUM) || (chNo > RSAVI1ADefine.N_WAYPOINT_MAX_NUM)) {
            return result;
        }
        
        result = new TransWayPointInfo();
        // ラベル
        result.WaypointName = target.getChildValStr(GPX_NODE_DEF_NAME);
        // A missing name becomes an empty string, so the name lookups and equals comparisons
        // further on get a non-null value.
        if (result.WaypointName == null) {
            result.WaypointName = "";
        } else if (result.WaypointName.length() > RSAVI1ADefine.N_NAME_MAX_LEN) {
            // 無理やり12字に
            result.WaypointName = result.WaypointName.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
        }
        
        // グループ
        result.GroupNo = grpNo;
        // チャンネル
        result.ChNo = chNo;
                    
        // ウェイポイントタイプ
        result.WaypointType = 18;

        // 経緯度
        double dLat;
        double dLon;
        // Any exception while reading either coordinate fails the point, and through its callers
        // the whole import.
        try {
            dLat = target.getAttrDouble(GPX_NODE_DEF_LAT);
            dLon = target.getAttrDouble(GPX_NODE_DEF_LON);
        } catch (Exception e) {
            CommonLogging.logger(1, TAG, String.format("can't convert lat/lon of gpx(name:%s)", result.WaypointName));
            return null;
        }
        
        result.setdLatitude(dLat);
        result.setdLongitude(dLon);

        return result;
    }

    /**
     * 一時保存済waypointリストの中から、指定されたrteptが存在しているものを取得して返す
     *
     * @param wptAry 対象waypointリスト
     * @param target 対象rtept
     * @return 見つかった場合はwaypointの実体、見つからないまたはエラーの場合はnull
     */
    private TransWayPointInfo findRteptFromWptAry(ArrayList<TransWayPointInfo> wptAry, TransWayPointInfo target) {
        if ((wptAry == null) || (wptAry.size() <= 0) || (target == null)) {
            return null;
        }
        
        TransWayPointInfo result = null;
        
        // A null name is replaced in the caller's object itself, so equals below never sees null
        // on the target side.
        if ((target.WaypointName == null) || (target.WaypointName.length() <= 0)) {
            target.WaypointName = "";
        }
        

        int wptMax = wptAry.size();
        // Coordinates must match exactly as doubles, and the first match in insertion order is
        // returned.
        for (int i = 0; i < wptMax; i++) {
            TransWayPointInfo one = wptAry.get(i);
            if (one == null) {
                continue;
            }
            
            // 経緯度と名称が一致する場合は同じWaypoint
            if ((target.dLatitude == one.dLatitude) && (target.dLongitude == one.dLongitude)
                    && target.WaypointName.equals(one.WaypointName)) {
                result = one;
                break;
            }
        }
        
        return result;
    }
    
    /**
     * rteの名称を使用して、FPLに登録
     *
     * @param fplName 名前
     * @param wptAry 格納点リスト
     * @return flight plan data
     */
    private TransFlightPlanInfo updateFplInfoWithName(String fplName, ArrayList<TransWayPointInfo> wptAry) {
        TransFlightPlanInfo result = null;
        if ((wptAry == null) || (wptAry.size() <= 0)) {
            return result;
        }
        
        // The route name arrives already cut to N_NAME_MAX_LEN by doAfterRead, and an absent or
        // empty name becomes a fixed default.
        if ((fplName == null) || (fplName.length() <= 0)) {
            fplName = "gpx imported";
        }
        
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        
        // 空きルートNoを取得
        short rootNo = fplMan.findEmptyRootNo();
        // Example: if findEmptyRootNo gives 0, the import goes into route N_FLIGHTPLAN_MAX_NUM,
        // and that route's contents are removed first.
        if ((rootNo <= 0) || (rootNo > RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM)) {
            // 範囲外の場合は最後のルートNoを使用
            rootNo = RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM;
        }
        
        // 既存データがすべて消されます
        fplMan.removeFplByRootNo(rootNo);
        
        result = fplMan.getFplInfoByRootNo(rootNo);
        result.FlightName = fplName;
        
        // DBに一件ずつ追加
        int wptNum = wptAry.size();
        
        // Every waypoint is appended, reused stored ones included, so the plan lists the points in
        // file order.
        for (int i = 0; i < wptNum; i++) {
            result.appendWpt(wptAry.get(i));
        }
        
        return result;
    }
    
    /**
     * 追加が必要なrteptノードにuserFlagを設定
     *
     * @param nodeAry 更新配列
     * @return 追加が必要なノードのリスト (エラーの場合はnull)
     */
    private ArrayList<UseXmlNode> markNeedAddWpt(ArrayList<UseXmlNode> nodeAry) {
        if ((nodeAry == null) || (nodeAry.size() <= 0)) {
            return null;
        }
        
        ArrayList<UseXmlNode> result = new ArrayList<>();

        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        int nodeMax = nodeAry.size();
        for (int i = 0; i < nodeMax; i++) {
            UseXmlNode node = nodeAry.get(i);
            if (node == null) {
                return null;
            }
            
            // Group 1 and channel 1 are placeholders that only pass the range check in
            // convRtept2Wpt; this copy is used just for its name and coordinates, then dropped.
            TransWayPointInfo wpt = convRtept2Wpt(node, (short) 1, 1);
            if (wpt == null) {
                return null;
            }
            
            TransWayPointInfo wptByFind = fplMan.findSameWptWithName(wpt.WaypointName, wpt.dLatitude, wpt.dLongitude);

            // A point that is already stored is never flagged, and a new point is flagged only on
            // its first appearance, so each distinct new point counts once toward capacity.
            if (wptByFind == null) {
                // 既存に無いので追加対象
                node.userFlag = true;
            } else {
                node.userFlag = false;
            }

            if (node.userFlag) {
                // 追加対象とする
                if (findSameWptNodeOfArray(nodeAry, i) != null) {
                    // 配列の前方に同じものがあれば読み飛ばす
                    node.userFlag = false;
                }
            }
            
            if (node.userFlag) {
                result.add(node);
            }
        }
        
        return result;
    }
    
    /**
     * 追加対象のwptをFlightPlanManagerに設定
     *
     * @param rteptAry rteptリスト
     * @param wptAry wptリスト
     * @return 成功したかどうか (trueは成功)
     */
    private boolean setFplManOfNodeAry(ArrayList<UseXmlNode> rteptAry, ArrayList<TransWayPointInfo> wptAry) {
        // 配列のサイズが等しいことが必須要件
        if ((rteptAry == null) || (wptAry == null) || (rteptAry.size() != wptAry.size())) {
            return false;
        }
        
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        int wptNum = wptAry.size();
        
        // Nodes and waypoints are paired by index; the flagged nodes are exactly the new points,
        // each with its newly assigned group and channel.
        for (int i = 0; i < wptNum; i++) {
            UseXmlNode node = rteptAry.get(i);
            if (node.userFlag) {
                TransWayPointInfo wpt = wptAry.get(i);
                fplMan.setWptInfo(wpt);
            }
        }
        return true;
    }
    
    /**
     * ノードの配列から、指定したindexまでの要素から、指定したindexのnodeと同じ地点の点を探して返す
     *
     * @param nodeAry node配列
     * @param index index
     * @return 同一地点がある場合はその地点のnode、見つからない場合はnull
     */
    private UseXmlNode findSameWptNodeOfArray(ArrayList<UseXmlNode> nodeAry, int index) {
        UseXmlNode result = null;
        // An index at or past the end of the list yields null.
        if ((nodeAry == null) || (nodeAry.size() <= index)) {
            return result;
        }

        UseXmlNode target = nodeAry.get(index);
        // Coordinates are compared as attribute text, not as numbers, and names are cut as in
        // convRtept2Wpt, so both sides match what would be stored.
        String latTarget = target.getAttrStr(GPX_NODE_DEF_LAT);
        if (latTarget == null) {
            latTarget = "";
        }
        String lonTarget = target.getAttrStr(GPX_NODE_DEF_LON);
        if (lonTarget == null) {
            lonTarget = "";
        }
        String nameTarget = target.getChildValStr(GPX_NODE_DEF_NAME);
        if (nameTarget == null) {
            nameTarget = "";
        } else if (nameTarget.length() > RSAVI1ADefine.N_NAME_MAX_LEN) {
            // 無理やり12字に
            nameTarget = nameTarget.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
        }

        // Only nodes before index are searched, so the first occurrence of a point is never
        // reported as a duplicate of itself or of a later node.
        for (int i = 0; i < index; i++) {
            UseXmlNode one = nodeAry.get(i);
            if (one == null) {
                continue;
            }
            String latOne = one.getAttrStr(GPX_NODE_DEF_LAT);
            String lonOne = one.getAttrStr(GPX_NODE_DEF_LON);
            String nameOne = one.getChildValStr(GPX_NODE_DEF_NAME);
            if (nameOne != null && nameOne.length() > RSAVI1ADefine.N_NAME_MAX_LEN) {
                // 無理やり12字に
                nameOne = nameOne.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
            }

            // 経緯度と名称が一致する場合は同じWaypoint
            if (latTarget.equals(latOne) && lonTarget.equals(lonOne) && nameTarget.equals(nameOne)) {
                result = one;
                break;
            }
        }

        return result;
    }
}
