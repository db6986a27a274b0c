/*
 * Imports a flight plan from an XML document whose root is flight-plan. It checks the document
 * shape and element counts, decides which listed waypoints are new, and converts every listed
 * waypoint into a TransWayPointInfo. It then registers the new ones with the shared flight plan
 * manager, resolves each route point against the converted list, and builds a plan under a free
 * plan number. The order matters: markNeedAddWpt sets userFlag on each waypoint node, and both the
 * conversion and the registration read that flag and pair entries by index. Outcomes go back
 * through the finish cause and finish parameters, and progress goes back in three counted steps.
 */
package co.jp.brisarix.rsavi1i.xml;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.CommonWorkerThreadDef;
import co.jp.brisarix.library.xml.UseXmlCoreBase;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.BasicSettings.Ms2aBasicSettingsManager;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * ReadFplCoreクラス
 * flightplan生成時のXMLファイルの解析を行う
 */
public class ReadFplCore extends UseXmlCoreBase {
    //=========================
    // const members
    //=========================
    private static final String TAG = "ReadFplCore";

    /**
     * Child element names read from each route-point node; they match the waypoint-table names
     * below with a waypoint- prefix added.
     */
    private static final String FPL_NODE_DEF_ROUTE_ID   = "waypoint-identifier";
    private static final String FPL_NODE_DEF_ROUTE_TYPE = "waypoint-type";
    private static final String FPL_NODE_DEF_ROUTE_COUNTRY = "waypoint-country-code";

    /**
     * Child element names read from each waypoint-table entry, both when converting it and when
     * comparing raw text in findSameWptNodeOfArray.
     */
    private static final String FPL_NODE_DEF_WPT_ID   = "identifier";
    private static final String FPL_NODE_DEF_WPT_TYPE = "type";
    private static final String FPL_NODE_DEF_WPT_COUNTRY = "country-code";
    private static final String FPL_NODE_DEF_WPT_LAT = "lat";
    private static final String FPL_NODE_DEF_WPT_LON = "lon";

    /**
     * Keys of each converted waypoint's tempUserDict. The country is stored as a String and the
     * type value is boxed to a Short, which findWptByRoutePointNode casts back when it matches
     * route points.
     */
    private static final String FPL_WPT_USER_DICT_COUNTRY = "userDict_country";
    private static final String FPL_WPT_USER_DICT_TYPEVAL  = "userDict_typeVal";

    //=========================
    // override methods
    //=========================
    /**
     * 読込んだXMLに対する依存処理の呼び出し
     */
    @Override
    protected CommonWorkerThreadDef.ThreadFinishCause doAfterRead()
    {
        ArrayList<UseXmlNode> xmlWptAry;
        ArrayList<UseXmlNode> xmlWptAryNeedAdd;
        int xmlWptNum;
        int xmlWptNumNeedAdd;
        ArrayList<UseXmlNode> xmlRootPointAry;
        int xmlRootPointNum;
        ArrayList<TransWayPointInfo>storeStartInfoAry;
        ArrayList<TransWayPointInfo> wptAry;
        TransFlightPlanInfo fpl;
        CommonWorkerThreadDef.ThreadFinishCause finishCause;

        // There are three progress steps: nodes marked, waypoints converted, and plan built;
        // notifyProgressCount is called with 1, 2 and 3 as each one finishes.
        super.setMaxCount(3);

        if (xmlRootNode == null) {
            //----- xml parse failed -----
            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseXml;
        } else if (isCanceled()) {
            // Cancellation is checked only this once, before any parsing, so the later steps run
            // to the end even if a cancel arrives meanwhile.
            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishCanceled;
        } else if ((xmlRootNode.name == null) ||
                   (!xmlRootNode.name.equals("flight-plan"))) {
            //----- unexpected file content -----
            setFinishParamValue("FPL", ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_KIND);
            // The kind and format parameters tell the caller which file type was expected; the
            // same pair is set when the created element is missing.
            setFinishParamValue(RSAVI1ADefine.IMPORT_FORMAT_SKYVECTOR, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_FORMAT);
            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedUnexpectedFormat;
        } else {
            ArrayList<String> routePathAry = new ArrayList<>(
                    Arrays.asList("flight-plan", "created")
            );
            // A flight-plan root without a created child is reported as an unexpected format, not
            // as an empty file.
            UseXmlNode createdNode = xmlRootNode.getElementOfPath(routePathAry);
            if (createdNode == null) {
                //----- unexpected file content -----
                setFinishParamValue("FPL", ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_KIND);
                setFinishParamValue(RSAVI1ADefine.IMPORT_FORMAT_SKYVECTOR, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_FORMAT);
                finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedUnexpectedFormat;
            } else {
                //----- flightplan root path array -----
                ArrayList<String> fplPathAry = new ArrayList<>(
                        Arrays.asList("flight-plan", "route", "route-name")
                );

                //----- search node of route name -----
                UseXmlNode fplPathNode = xmlRootNode.getElementOfPath(fplPathAry);
                // The route name is optional. A missing one stays null and updateFplInfoWithName
                // substitutes a default, while an over-long one is cut to N_NAME_MAX_LEN
                // characters.
                String rootName = (fplPathNode != null) ? fplPathNode.value : null;
                if ((rootName != null) && (rootName.length() > RSAVI1ADefine.N_NAME_MAX_LEN)) {
                    //----- fpl name too long -> truncate fpl name -----
                    rootName = rootName.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
                }

                //----- check waypoint table num -----
                ArrayList<String> wptPathAry = new ArrayList<>(
                        Arrays.asList("flight-plan", "waypoint-table", "waypoint")
                );
                xmlWptAry = xmlRootNode.getElementsArrayOfPath(wptPathAry);
                if (xmlWptAry == null) {
                    xmlWptNum = 0;
                }
                else {
                    xmlWptNum = xmlWptAry.size();
                }

                // Two limits apply here. More than N_WAYPOINT_MAX_NUM entries rejects the file.
                // More than N_FLIGHTPLAN_WPT_MAX_NUM keeps only the first entries and reports how
                // many were dropped; with a plan limit of 100, for example, 130 entries keep 100
                // and report 30.
                if (xmlWptNum <= 0) {
                    //----- waypoint table empty -----
                    finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseEmpty;
                } else if (xmlWptNum > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                    //----- too many waypoint table num -----
                    setFinishParamInteger(xmlWptNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                    finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedTooManyElements;
                } else {
                    //----- truncate waypoint element num -----
                    if (xmlWptNum > RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM) {
                        int truncatedNum = xmlWptNum - RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM;
                        setFinishParamInteger(truncatedNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_TRUNCATED_NUM);
                        // Nodes past the cut are never marked, converted or registered, so a route
                        // point that names only a dropped waypoint later finds no match and the
                        // plan conversion fails.
                        xmlWptAry = new ArrayList<>(xmlWptAry.subList(0, RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM));
                    }

                    //----- check route point num -----
                    wptPathAry = new ArrayList<>(
                            Arrays.asList("flight-plan", "route", "route-point")
                    );
                    xmlRootPointAry = xmlRootNode.getElementsArrayOfPath(wptPathAry);
                    if (xmlRootPointAry == null) {
                        xmlRootPointNum = 0;
                    }
                    else {
                        xmlRootPointNum = xmlRootPointAry.size();
                    }

                    // Route points get the same empty, reject and truncate rules as the waypoint
                    // table; route points cut off here are simply left out of the plan.
                    if (xmlRootPointNum <= 0) {
                        //----- route point empty -----
                        finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedParseEmpty;
                    } else if (xmlRootPointNum > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                        //----- too many route point num -----
                        setFinishParamInteger(xmlRootPointNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                        finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedTooManyElements;
                    } else {
                        //----- truncate route point element num -----
                        if (xmlRootPointNum > RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM) {
                            int truncatedNum = xmlRootPointNum - RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM;
                            setFinishParamInteger(truncatedNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_TRUNCATED_NUM);
                            xmlRootPointAry = new ArrayList<>(xmlRootPointAry.subList(0, RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM));
                        }

                        //----- mark need to add wpt -----
                        xmlWptAryNeedAdd = markNeedAddWpt(xmlWptAry);
                        // markNeedAddWpt has also set userFlag on every kept waypoint node. It
                        // returns an empty list, not null, when every point already exists, so
                        // null here means some node was null or failed to convert.
                        if (xmlWptAryNeedAdd == null) {
                            finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                        } else {
                            xmlWptNumNeedAdd = xmlWptAryNeedAdd.size();
                            //----- report progress -----
                            notifyProgressCount(1);

                            //----- check space of empty waypoint num -----
                            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
                            int wptNum = fplMan.getWptNumAll();
                            // Only the new points count against capacity. With 95 stored
                            // waypoints, 8 new ones and a limit of 100, 95 + 8 = 103 exceeds it,
                            // and the caller gets 8 as the size and 100 - 95 = 5 as the free
                            // space.
                            if (wptNum + xmlWptNumNeedAdd > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                                setFinishParamInteger(xmlWptNumNeedAdd, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_WPT_SIZE);
                                setFinishParamInteger(RSAVI1ADefine.N_WAYPOINT_MAX_NUM - wptNum, ReadXmlCommonDef.READ_XML_PARAM_KEY_XML_NOW_SPACE);
                                finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedReadNotEnoughEmpty;
                            } else {
                                //----- find store start info for new waypoint data -----
                                storeStartInfoAry = fplMan.findImportGroupAndChNoWithWptNum(xmlWptNumNeedAdd);
                                // The store start list gives group and starting channel pairs for
                                // placing new waypoints; an empty answer is accepted only when
                                // nothing needs adding.
                                if ((storeStartInfoAry == null) || (storeStartInfoAry.size() <= 0)) {
                                    /*
                                     *  judge no more space
                                     */
                                    if (xmlWptNumNeedAdd > 0) {
                                        //----- no more space -----
                                        return CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedReadXml;
                                    }

                                    //これまで同じ座標の点を登録するケース、取込みする点は既存の点でオールOKのケースがあった
                                    //このケースでも「次に保存する場所は」という点を示す必要があるので
                                    //群1-ch1を設定
                                    TransWayPointInfo wptDummy = new TransWayPointInfo();
                                    wptDummy.setGroupNo((short)1);
                                    wptDummy.setChNo(1);
                                    storeStartInfoAry = new ArrayList<>();
                                    storeStartInfoAry.add(wptDummy);
                                }

                                //----- convert xml node to waypoint info array -----
                                wptAry = convXmlWptAry2WptAry(xmlWptAry, storeStartInfoAry);
                                // The converted list holds one entry per waypoint node in node
                                // order: either a new waypoint with its assigned slot, or the
                                // equal existing one.
                                if ((wptAry == null) || (wptAry.size() <= 0)) {
                                    finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                                } else {
                                    //----- set nodelist of flightmanager -----
                                    notifyProgressCount(2);
                                    // New waypoints are registered before the route is resolved,
                                    // so they stay in the manager even if the plan below cannot be
                                    // built.
                                    setFplManOfNodeAry(xmlWptAry, wptAry);

                                    //----- get flightplan waypoint info array -----
                                    ArrayList<TransWayPointInfo> fplWptAry = getXmlFlightPlanWaypointWithRootPointAry(xmlRootPointAry, wptAry);

                                    //----- update flightplan info with fpl name -----
                                    fpl = updateFplInfoWithName(rootName, fplWptAry);
                                    // A null fplWptAry, produced when any route point has no
                                    // match, also ends here, because updateFplInfoWithName returns
                                    // null for a null list.
                                    if (fpl == null) {
                                        finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishFailedConvertXml;
                                    } else {
                                        //----- store flightplan into result object -----
                                        setFinishParamValue(fpl, ReadXmlCommonDef.READ_XML_PARAM_KEY_FPL);
                                        notifyProgressCount(3);
                                        finishCause = CommonWorkerThreadDef.ThreadFinishCause.kThreadFinishSuccess;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        return finishCause;
    }

    //=========================
    // private methods
    //=========================
    private ArrayList<TransWayPointInfo> convXmlWptAry2WptAry(
            ArrayList<UseXmlNode> targetAry,
            ArrayList<TransWayPointInfo> storeStartInfoAry
    )
    {
        // Assigns group and channel numbers in order from the store start list. Each start entry
        // supplies channels from its ChNo up to N_WAYPOINT_MAX_NUM inclusive, and every node uses
        // one channel, even one that resolves to an existing waypoint. With starts (group 2,
        // channel N-1) and (group 3, channel 1) and three nodes, the nodes get 2/N-1, 2/N and 3/1.
        // The result holds one entry per node in node order, or null on any failure.
        ArrayList<TransWayPointInfo> result;

        if ((targetAry == null) ||
            (targetAry.size() <= 0) ||
            (storeStartInfoAry == null) ||
            (storeStartInfoAry.size() <= 0)) {
            result = null;
        }
        else {
            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            result = new ArrayList<>();

            int doneNodeNum = 0;
            int nodeMax = targetAry.size();
            int storeInfoMax = storeStartInfoAry.size();
            TransWayPointInfo wptOne;
            TransWayPointInfo wptByFind;
            TransWayPointInfo storeInfo;
            UseXmlNode currentNode;
            for (int storeInfoIndex = 0;; storeInfoIndex++) {
                if (storeInfoIndex >= storeInfoMax) {
                    //----- store space exhausted before all nodes converted -----
                    result = null;
                    break;
                }
                storeInfo = storeStartInfoAry.get(storeInfoIndex);
                if (storeInfo == null) {
                    result = null;
                    break;
                }
                else {
                    boolean bComplete = false;

                    for (int i = storeInfo.ChNo;; i++) {
                        // A start channel already above the maximum yields no slots, and the outer
                        // loop moves on to the next start entry.
                        if (i > RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
                            break;
                        }

                        currentNode = targetAry.get(doneNodeNum);
                        if (currentNode == null) {
                            return null;
                        }

                        wptOne = convXmlWpt2Wpt(currentNode, storeInfo.GroupNo, i);
                        if (wptOne == null) {
                            return null;
                        }

                        // A node flagged as new keeps the freshly converted object with its slot.
                        // Any other node is replaced by an equal waypoint, looked up first in the
                        // manager and then among earlier results; the second lookup covers a
                        // repeated point whose first copy is new in this file.
                        if (currentNode.userFlag) {
                            result.add(wptOne);
                        } else {
                            wptByFind = fplMan.findSameWptWithName(wptOne.WaypointName, wptOne.dLatitude, wptOne.dLongitude);
                            if (wptByFind == null) {
                                wptByFind = findWptFromWptAry(result, wptOne);
                            }
                            if (wptByFind == null) {
                                CommonLogging.logger(0, TAG, "wptByFind == null");
                                return null;
                            }

                            //----- replace temp user dict -----
                            wptByFind.tempUserDict = wptOne.tempUserDict;
                            result.add(wptByFind);
                        }

                        // The node index advances only here, so the inner loop ends either after
                        // the last node or when the current group's channels run out.
                        doneNodeNum++;
                        if (doneNodeNum >= nodeMax) {
                            bComplete = true;
                            break;
                        }
                    }

                    if (bComplete) {
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Builds one waypoint from a waypoint-table node for the given group and channel. It returns
     * null when the node is null, when either number is above its maximum, or when lat/lon cannot
     * be read as doubles. Only upper bounds are checked, and the name stays null if the identifier
     * child is absent.
     */
    private TransWayPointInfo convXmlWpt2Wpt(UseXmlNode target, short grpNo, int chNo)
    {
        TransWayPointInfo result;

        if ((target == null) ||
                (grpNo > RSAVI1ADefine.N_GROUP_MAX_NUM) ||
                (chNo > RSAVI1ADefine.N_WAYPOINT_MAX_NUM)) {
            result = null;
        }
        else {
            String typeStr = target.getChildValStr(FPL_NODE_DEF_WPT_TYPE);

            result = new TransWayPointInfo();

            result.WaypointName = target.getChildValStr(FPL_NODE_DEF_WPT_ID);
            if ((result.WaypointName != null) && (result.WaypointName.length() > RSAVI1ADefine.N_NAME_MAX_LEN)) {
                result.WaypointName = result.WaypointName.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
            }
            result.GroupNo = grpNo;
            result.ChNo = chNo;

            //----- convert type string to type value -----
            result.WaypointType = (short)Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfoByFplFileWaypointTypeStr(typeStr).value;

            // A missing country is stored as an empty string so the dictionary always holds both
            // keys; the short type value is boxed to a Short by put.
            String country = target.getChildValStr(FPL_NODE_DEF_WPT_COUNTRY);
            if (country == null) {
                country = "";
            }
            result.tempUserDict = new HashMap<>();
            result.tempUserDict.put(FPL_WPT_USER_DICT_COUNTRY, country);
            result.tempUserDict.put(FPL_WPT_USER_DICT_TYPEVAL, result.WaypointType);

            double dLat;
            double dLon;
            // Any exception while reading either coordinate fails this node, and both callers then
            // fail the whole import.
            try {
                dLat = target.getChildValDouble(FPL_NODE_DEF_WPT_LAT);
                dLon = target.getChildValDouble(FPL_NODE_DEF_WPT_LON);
            }
            catch (Exception e) {
                CommonLogging.logger(1, TAG, String.format(
                        "can't convert lat/lon of gpx(name:%s)", result.WaypointName));
                return null;
            }
            result.setdLatitude(dLat);
            result.setdLongitude(dLon);
        }

        return result;
    }

    /**
     * Searches the already converted waypoints for the first one with exactly equal latitude and
     * longitude doubles, the same name and the same type value; country is not compared. A null or
     * empty target name is first set to an empty string on the target object itself.
     */
    private TransWayPointInfo findWptFromWptAry(ArrayList<TransWayPointInfo> wptAry, TransWayPointInfo target)
    {
        TransWayPointInfo result;

        if ((wptAry == null) ||
            (wptAry.size() <= 0) ||
            (target == null)) {
            result = null;
        }
        else {
            if ((target.WaypointName == null) || (target.WaypointName.length() <= 0)) {
                target.WaypointName = "";
            }

            result = null;
            int wptMax = wptAry.size();
            TransWayPointInfo one;
            for (int i = 0;; i++) {
                if (i >= wptMax) {
                    break;
                }

                one = wptAry.get(i);
                if ((one != null) &&
                    (target.dLatitude == one.dLatitude) &&
                    (target.dLongitude == one.dLongitude) &&
                    (target.WaypointName != null) &&
                    (target.WaypointName.equals(one.WaypointName)) &&
                    (target.WaypointType == one.WaypointType)) {
                    result = one;
                    break;
                }
            }

        }

        return result;
    }

    /**
     * Takes the first free plan number from the manager, which must lie between 1 and
     * N_FLIGHTPLAN_MAX_NUM. It clears that slot, names the plan and appends the waypoints in route
     * order. It returns null for an empty list or when no usable number is available.
     */
    private TransFlightPlanInfo updateFplInfoWithName(String fplName, ArrayList<TransWayPointInfo> wptAry)
    {
        TransFlightPlanInfo fpl;

        if ((wptAry == null) ||
            (wptAry.size() <= 0)) {
            fpl = null;
        }
        else {
            if ((fplName == null) || (fplName.length() <= 0)) {
                // The default name applies when the route-name element was absent or empty.
                fplName = "gpx imported";
            }

            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            short rootNo = fplMan.findEmptyRootNo();
            if ((rootNo <= 0) ||
                (rootNo > RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM)) {
                fpl = null;
            }
            else {
                fplMan.removeFplByRootNo(rootNo);
                fpl = fplMan.getFplInfoByRootNo(rootNo);
                fpl.FlightName = fplName;

                int wptNum = wptAry.size();
                TransWayPointInfo one;

                for (int i = 0;; i++) {
                    if (i >= wptNum) {
                        break;
                    }
                    one = wptAry.get(i);
                    fpl.appendWpt(one);
                }

            }
        }

        return fpl;
    }

    /**
     * Sets userFlag on every node and returns the nodes that must be added as new waypoints. A
     * node is new when the manager has no waypoint with its name and coordinates, and no earlier
     * node has identical text in all five fields. For nodes A, B, A where only B is stored, the
     * flags are true, false, false and the result is [A]. Returns null if any node is null or
     * fails to convert.
     */
    private ArrayList<UseXmlNode> markNeedAddWpt(ArrayList<UseXmlNode> nodeAry)
    {
        ArrayList<UseXmlNode> result;

        if ((nodeAry == null) ||
            (nodeAry.size() <= 0)) {
            result = null;
        }
        else {
            result = new ArrayList<UseXmlNode>();

            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            int nodeMax = nodeAry.size();

            UseXmlNode node;
            TransWayPointInfo wpt;
            TransWayPointInfo wptByFind;
            UseXmlNode nodeByFind;

            for (int i = 0;; i++) {
                if (i >= nodeMax) {
                    //----- load completed -----
                    break;
                }

                node = nodeAry.get(i);
                if (node == null) {
                    //ないことはない
                    result = null;
                    break;
                }

                //----- find same waypoint info with point of xml -----
                wpt = convXmlWpt2Wpt(node, (short)1, 1);
                // Group 1 and channel 1 are placeholders that only let the conversion pass its
                // range check; only the name, latitude and longitude are used.
                if (wpt == null) {
                    result = null;
                    break;
                }
                wptByFind = fplMan.findSameWptWithName(wpt.WaypointName, wpt.dLatitude, wpt.dLongitude);
                if (wptByFind == null) {
                    //----- same waypoint is not found, need add this waypoint -----
                    node.userFlag = true;
                }
                else {
                    node.userFlag = false;
                }

                // Only nodes still new after the manager check are compared with earlier nodes, so
                // the first copy of a repeated point stays new and later copies do not.
                if (node.userFlag) {
                    //----- find same waypoint on array of xml -----
                    nodeByFind = findSameWptNodeOfArray(nodeAry, i);
                    if (nodeByFind != null) {
                        node.userFlag = false;
                    }
                }

                if (node.userFlag) {
                    //----- need adding waypoint node -----
                    result.add(node);
                }
            }
        }

        return result;
    }

    /**
     * Registers with the manager each waypoint whose node is flagged new, pairing nodes and
     * waypoints by index. It relies on both lists holding one entry per waypoint node in the same
     * order. When the sizes differ, it returns false and registers nothing.
     */
    private boolean setFplManOfNodeAry(ArrayList<UseXmlNode> rteptAry, ArrayList<TransWayPointInfo> wptAry)
    {
        boolean result;

        if ((rteptAry == null) ||
                (wptAry == null) ||
                (rteptAry.size() != wptAry.size())) {
            result = false;
        }
        else {
            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            int wptNum = wptAry.size();
            UseXmlNode node;
            TransWayPointInfo wpt;

            for (int i = 0;; i++) {
                if (i >= wptNum) {
                    break;
                }

                node = rteptAry.get(i);
                if (node.userFlag) {
                    wpt = wptAry.get(i);
                    fplMan.setWptInfo(wpt);
                }
            }

            result = true;
        }

        return result;
    }

    /**
     * Maps each route point, in route order, to a converted waypoint, so the same waypoint may
     * appear several times. A single null or unmatched route point makes the whole result null.
     */
    private ArrayList<TransWayPointInfo> getXmlFlightPlanWaypointWithRootPointAry(ArrayList<UseXmlNode> xmlRootPointAry, ArrayList<TransWayPointInfo> wptAry)
    {
        ArrayList<TransWayPointInfo> result;

        if ((xmlRootPointAry == null) ||
            (xmlRootPointAry.size() <= 0) ||
            (wptAry == null) ||
            (wptAry.size() <= 0)) {
            result = null;
        }
        else {
            result = new ArrayList<TransWayPointInfo>();

            int doneNodeNum = 0;
            int nodeMax = xmlRootPointAry.size();

            UseXmlNode currentNode;
            TransWayPointInfo wptOne;

            for (;;) {
                if (doneNodeNum >= nodeMax) {
                    break;
                }

                currentNode = xmlRootPointAry.get(doneNodeNum);
                if (currentNode == null) {
                    result = null;
                    break;
                }

                wptOne = findWptByRoutePointNode(currentNode, wptAry);
                if (wptOne == null) {
                    result = null;
                    break;
                }

                result.add(wptOne);
                doneNodeNum++;
            }
        }

        return result;
    }

    /**
     * Returns the first waypoint that passes every criterion the route point supplies: identifier
     * equal to the name, type value equal to the one in tempUserDict, and country equal to the
     * stored country. An absent or empty criterion is skipped, but at least one must be present
     * and matched. For example, identifier ABC with no type and country X matches the first
     * waypoint named ABC whose stored country is X.
     */
    private TransWayPointInfo findWptByRoutePointNode(UseXmlNode routePointNode, ArrayList<TransWayPointInfo> wptAry)
    {
        TransWayPointInfo result;

        if ((routePointNode == null) ||
            (wptAry == null) ||
            (wptAry.size() <= 0)) {
            //ないことはない
            result = null;
        }
        else {
            String strRouteId = routePointNode.getChildValStr(FPL_NODE_DEF_ROUTE_ID);
            // Cut to the same length as waypoint names were in convXmlWpt2Wpt, so a long
            // identifier still compares equal.
            if ((strRouteId != null) && (strRouteId.length() > RSAVI1ADefine.N_NAME_MAX_LEN)) {
                strRouteId = strRouteId.substring(0, RSAVI1ADefine.N_NAME_MAX_LEN);
            }

            String strRouteType = routePointNode.getChildValStr(FPL_NODE_DEF_ROUTE_TYPE);

            String strRouteCountry = routePointNode.getChildValStr(FPL_NODE_DEF_ROUTE_COUNTRY);

            int wptAryMax = wptAry.size();
            boolean isMatch;
            short wptType;
            short type;
            TransWayPointInfo info;
            for (int i = 0;; i++) {
                //----- check for-loop end -----
                if (i >= wptAryMax) {
                    result = null;
                    break;
                }

                isMatch = false;

                //----- get element of array -----
                info = wptAry.get(i);
                if (info == null) {
                    //ないことはない
                    continue;
                }

                //----- get userdict -----
                String country = null;
                // Without a dictionary or a type entry, the type is taken as 0 and the country as
                // null, so a route point that states a country cannot match such an entry.
                type = 0;
                if (info.tempUserDict != null) {
                    country = (String)info.tempUserDict.get(FPL_WPT_USER_DICT_COUNTRY);
                    Short typeNum = (Short)info.tempUserDict.get(FPL_WPT_USER_DICT_TYPEVAL);
                    if (typeNum != null) {
                        type = typeNum.shortValue();
                    }
                }

                //----- check for routeid -----
                if ((strRouteId == null) || (strRouteId.length() <= 0)) {
                    //continue
                }
                else if (strRouteId.equals(info.WaypointName)) {
                    isMatch = true;
                }
                else {
                    //next waypoint check
                    continue;
                }

                //----- check for type -----
                if ((strRouteType == null) || (strRouteType.length() <= 0)) {
                    //continue
                }
                else {
                    // The route type text goes through the same lookup as the waypoint types, so
                    // both sides are compared as type values rather than as text.
                    wptType = (short)Ms2aBasicSettingsManager.sharedInstance().getWptTypeInfoByFplFileWaypointTypeStr(strRouteType).value;
                    if (wptType == type) {
                        isMatch = true;
                    }
                    else {
                        //next waypoint check
                        continue;
                    }
                }

                //----- check for country -----
                if ((strRouteCountry == null) || (strRouteCountry.length() <= 0)) {
                    //continue
                }
                else if (strRouteCountry.equals(country)) {
                    isMatch = true;
                }
                else {
                    //next waypoint check
                    continue;
                }

                // isMatch is still false here only when all three criteria were absent, so such a
                // route point never matches any entry.
                if (isMatch) {
                    result = info;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Looks for an earlier node, before index, whose lat, lon, identifier, type and country texts
     * all equal those of the node at index. It returns the first such node, or null if none
     * matches. The comparison is on raw strings, so 35.0 and 35.00 count as different even though
     * they parse to the same number.
     */
    private UseXmlNode findSameWptNodeOfArray(ArrayList<UseXmlNode> nodeAry, int index)
    {
        UseXmlNode result;

        if ((nodeAry == null) ||
            (nodeAry.size() <= index)) {
            //ないことはない
            result = null;
        }
        else {
            UseXmlNode target = nodeAry.get(index);

            String latTarget = target.getChildValStr(FPL_NODE_DEF_WPT_LAT);
            String lonTarget = target.getChildValStr(FPL_NODE_DEF_WPT_LON);
            String nameTarget = target.getChildValStr(FPL_NODE_DEF_WPT_ID);
            String typeTarget = target.getChildValStr(FPL_NODE_DEF_WPT_TYPE);
            String countryTarget = target.getChildValStr(FPL_NODE_DEF_WPT_COUNTRY);
            // Missing fields on the target compare as "", as on the earlier nodes.
            if (latTarget == null) { latTarget = ""; }
            if (lonTarget == null) { lonTarget = ""; }
            if (nameTarget == null) { nameTarget = ""; }
            if (typeTarget == null) { typeTarget = ""; }
            if (countryTarget == null) { countryTarget = ""; }

            result = null;

            for (int i = 0;; i++) {
                if (i >= index) {
                    break;
                }

                UseXmlNode one = nodeAry.get(i);
                if (one != null) {
                    String latOne = one.getChildValStr(FPL_NODE_DEF_WPT_LAT);
                    if (latOne == null) {
                        latOne = "";
                    }

                    String lonOne = one.getChildValStr(FPL_NODE_DEF_WPT_LON);
                    if (lonOne == null) {
                        lonOne = "";
                    }

                    String nameOne = one.getChildValStr(FPL_NODE_DEF_WPT_ID);
                    if (nameOne == null) {
                        nameOne = "";
                    }

                    String typeOne = one.getChildValStr(FPL_NODE_DEF_WPT_TYPE);
                    if (typeOne == null) {
                        typeOne = "";
                    }

                    String countryOne = one.getChildValStr(FPL_NODE_DEF_WPT_COUNTRY);
                    if (countryOne == null) {
                        countryOne = "";
                    }

                    if ((latTarget.equals(latOne)) &&
                        (lonTarget.equals(lonOne)) &&
                        (nameTarget.equals(nameOne)) &&
                        (typeTarget.equals(typeOne)) &&
                        (countryTarget.equals(countryOne))) {
                        result = one;
                        break;
                    }
                }
            }

        }

        return result;
    }
}
