/*
 * Writes the group names, waypoints and flight plans held in FlightPlanManager to the radio in one
 * bulk exchange. After the service mode entry request, each of the three data kinds is sent as a
 * TransDataType count followed by one command per item, and each step runs only while cmdRet is
 * still success. An empty group list or zero waypoints ends the transfer as a failure, while
 * having no flight plans is not an error. The end-of-service-mode request follows on every path
 * that throws no exception, and sendCommands returns the first failure.
 */
package co.jp.brisarix.rsavi1i.command.civbulk;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.command.civ.TransDataType;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransGroupName;
import co.jp.brisarix.rsavi1i.command.civ.TransMode;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import java.util.ArrayList;

public class SetTransFlightPlanInfoCmd extends CivBulkCommand {
    private static final String TAG = "SetTransFlightPlanInfoCmd";

    /**
     * Set from the end request alone, so a caller can see whether service mode was left even when
     * the transfer failed; it stays false if an exception is thrown first.
     */
    private boolean mIsFinishCmdSuccess = false;

    public boolean isFinishCmdSuccess() {
        return mIsFinishCmdSuccess;
    }

    @Override
    public int sendCommands() {
        int cmdRet = AbstractCommandBase.CMD_RET_FAILUER;

        try {
            // サービスモード移行要求送信
            TransMode mode = new TransMode();
            mode.setTransMode((short) 0x00);
            cmdRet = mode.setCommands();

            FlightPlanManager fplMan = FlightPlanManager.sharedInstance();

            // グループ名の登録件数を送信
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                TransDataType typeGroup = new TransDataType();
                // The manager's data is aligned before aryGrpName.size() is taken, so the count
                // sent matches the list sent below.
                fplMan.alignmentManageData();

                typeGroup.setDataType((short) 0x02);    // グループ名
                typeGroup.setDataNum(fplMan.aryGrpName.size());
                cmdRet = typeGroup.setCommands();
            }

            // グループ名送信
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                // データ無しの場合は送信は終了
                if (fplMan.aryGrpName.size() == 0) {
                    // With no group names, cmdRet becomes a failure, the loop below exits at once
                    // and every later data step is skipped, but the end request is still sent.
                    CommonLogging.logger(0, TAG, "[setTransFlightPlanInfoCmd] not aryGrpName");
                    cmdRet = AbstractCommandBase.CMD_RET_FAILUER;
                }

                for (int i = 0; i < fplMan.aryGrpName.size(); i++) {
                    if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                        break;
                    }
                    TransGroupName groupName = new TransGroupName();
                    groupName.setGroupNo(fplMan.aryGrpName.get(i).GroupNo);
                    groupName.setGroupName(fplMan.aryGrpName.get(i).GroupName);
                    cmdRet = groupName.setCommands();
                }
            }

            ArrayList<TransWayPointInfo> wptArr = new ArrayList<>();
            // ウェイポイントの登録件数送信
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                // 既存の登録するウェイポイントの数が0なら送信は終了
                if (fplMan.getWptNumAll() == 0) {
                    // When getWptNumAll returns 0, the transfer ends as a failure before any
                    // waypoint count is sent.
                    cmdRet = AbstractCommandBase.CMD_RET_FAILUER;
                }

                if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                    TransDataType typeWpt = new TransDataType();

                    // ウェイポイントリスト作成
                    for (int i = 0; i < RSAVI1ADefine.N_GROUP_MAX_NUM; i++) {
                        if (fplMan.aryWpt.get(i).size() > 0) {
                            for (int j = 0; j < fplMan.aryWpt.get(i).size(); j++) {
                                wptArr.add(fplMan.aryWpt.get(i).get(j));
                            }
                        }
                    }

                    typeWpt.setDataType((short) 0x00); // ウェイポイント
                    typeWpt.setDataNum(fplMan.getWptNumAll());
                    cmdRet = typeWpt.setCommands();
                }
            }

            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                // ウェイポイントデータ送信
                for (int i = 0; i < wptArr.size(); i++) {
                    if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                        break;
                    }

                    // Each waypoint is sent as a new command with every field copied from the
                    // stored entry, including the required ChNo.
                    TransWayPointInfo wpt = new TransWayPointInfo();
                    // ウェイポイント取り出し
                    TransWayPointInfo temp = wptArr.get(i);

                    wpt.setGroupNo(temp.GroupNo);
                    wpt.setChNo(temp.ChNo); // ChNo 必須
                    wpt.setRxFreq(temp.RxFreq);
                    wpt.setTxFreq(temp.TxFreq);
                    wpt.setWx(temp.Wx);
                    wpt.setdLatitude(temp.dLatitude);
                    wpt.setdLongitude(temp.dLongitude);
                    wpt.setMagDeviation(temp.MagDeviation);
                    wpt.setReserve(temp.Reserve);
                    wpt.setFreqFlg(temp.FreqFlg);
                    wpt.setWaypointName(temp.WaypointName);
                    wpt.setWaypointType(temp.WaypointType);

                    cmdRet = wpt.setCommands();
                }
            }

            // フライトプランの登録件数送信(Data Type=1)
            ArrayList<TransFlightPlanInfo> fplArr = new ArrayList<>();
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                TransDataType typeFpl = new TransDataType();

                // フライトプラン数を取得
                for (short i = 1; i <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; i++) {
                    String flightName = fplMan.getFplInfoByRootNo(i).FlightName;
                    if(flightName != null) {
                        fplArr.add(fplMan.getFplInfoByRootNo(i));
                    }
                }

                // With no plans, no count is sent, cmdRet stays success and the loop below does
                // nothing, so the transfer can still end successfully.
                if (fplArr.size() > 0) {
                    typeFpl.setDataType((short) 0x01);
                    typeFpl.setDataNum(fplArr.size());
                    cmdRet = typeFpl.setCommands();
                }
            }

            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                // フライトプランデータ送信
                TransFlightPlanInfo fplName;
                TransFlightPlanInfo fplWpt;
                TransFlightPlanInfo fplAngle;

                for (int i = 0; i < fplArr.size(); i++) {
                    if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                        break;
                    }

                    // Each plan goes out as three commands sharing its RootNo: Kind 0 name, Kind 1
                    // waypoint list, Kind 2 angles. This is the same order in which
                    // GetFlightPlnInfoCmd reads them back.
                    fplName = new TransFlightPlanInfo();
                    // フライトプラン取り出し
                    TransFlightPlanInfo tempfpl = fplArr.get(i);

                    fplName.setRootNo(tempfpl.RootNo);
                    fplName.setKind((short) 0x00); // フライトプラン名
                    fplName.setFlightName(tempfpl.FlightName);
                    cmdRet = fplName.setCommands();

                    if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                        break;
                    }

                    // フライトプランデータ(Kind=1)送信
                    fplWpt = new TransFlightPlanInfo();
                    fplWpt.setRootNo(tempfpl.RootNo);
                    fplWpt.setKind((short) 0x01); // ウェイポイントリスト
                    fplWpt.setWptArray(tempfpl.WptArray);
                    cmdRet = fplWpt.setCommands();

                    if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                        break;
                    }

                    // フライトプランデータ(Kind=2)送信
                    fplAngle = new TransFlightPlanInfo();
                    fplAngle.setRootNo(tempfpl.RootNo);
                    fplAngle.setKind((short) 0x02); // ウェイポイント毎の回頭角
                    // 回頭角が無い場合はウェイポイントと同数の既定値(120)を設定
                    if (tempfpl.AngleArray.size() <= 0) {
                        for (int k = 0; k < tempfpl.WptArray.size(); k++) {
                            tempfpl.AngleArray.add(120);
                        }
                    }
                    fplAngle.setAngleArray(tempfpl.AngleArray);
                    cmdRet = fplAngle.setCommands();
                }
            }

            // サービスモード終了要求送信
            TransMode endmode = new TransMode();
            endmode.setTransMode((short) 0x01);
            // Sent even after a failed data step; cmdRet keeps the first failure and takes this
            // result only when every earlier step succeeded.
            int cmdRetLast = endmode.setCommands();
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                cmdRet = cmdRetLast;
            }
            mIsFinishCmdSuccess = cmdRetLast == AbstractCommandBase.CMD_RET_SUCCESS;

        } catch (Exception e) {
            // An exception skips all remaining steps, including the end request if it has not run
            // yet.
            cmdRet = AbstractCommandBase.CMD_RET_FAILUER;
        }
        return cmdRet;
    }

}
