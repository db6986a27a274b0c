/*
 * Reads the radio's group names, waypoints and flight plans in one bulk exchange and replaces the
 * shared FlightPlanManager data with them. sendCommands runs the steps in a fixed order: enter
 * service mode, then for groups, waypoints and flight plans a TransDataType request whose dataNum
 * says how many item requests follow, then the end-of-service-mode request. Each step after the
 * first runs only while cmdRet is still success, and each data command object is appended to
 * CivCmdArr. Only when the whole sequence succeeds, end request included, does saveReceiveData
 * walk CivCmdArr in that order and store the results.
 */
package co.jp.brisarix.rsavi1i.command.civbulk;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.rsavi1i.command.civ.TransDataType;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransGroupName;
import co.jp.brisarix.rsavi1i.command.civ.TransMode;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

import java.util.ArrayList;

public class GetFlightPlnInfoCmd extends CivBulkCommand {
    private static final String TAG = "GetFlightPlanInfoCmd";

    /**
     * Flight plan being assembled from the Kind 0, 1 and 2 replies; after the last plan is stored
     * it is a fresh empty instance, not that plan.
     */
    public TransFlightPlanInfo fplInfo = null;
    /**
     * Reflects only the end-of-service-mode request, so a caller can tell whether service mode was
     * left even when a data step failed.
     */
    private boolean mIsFinishCmdSuccess = false;

    public boolean isFinishCmdSuccess() {
        return mIsFinishCmdSuccess;
    }

    @Override
    public int sendCommands() {
        // A new list on every call, so replies from an earlier run never mix in; saveReceiveData
        // reads it afterwards.
        CivCmdArr = new ArrayList<>();

        // サービスモード移行要求送信
        TransMode mode = new TransMode();
        mode.setTransMode((short) 0x00);
        int cmdRet = mode.setCommands();
        CivCmdArr.add(mode);

        // グループ名ACK受信
        TransDataType typeGroup = new TransDataType();
        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            typeGroup.setDataType((short) 0x02);    // グループ名
            // dataNum comes from this reply and bounds the group loop; numbers are 1-based, so
            // dataNum 3 requests groups 1, 2 and 3.
            cmdRet = typeGroup.getCommands();
            CivCmdArr.add(typeGroup);
        }
        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            // グループ名データ受信
            for(int i = 1; i <= typeGroup.dataNum; i++) {
                // Stops at the first failed item; that failed command is still in CivCmdArr, but
                // nothing is saved because cmdRet is no longer success.
                if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                    break;
                }
                TransGroupName groupName = new TransGroupName();
                groupName.setGroupNo((short)i);
                cmdRet = groupName.getCommands();
                CivCmdArr.add(groupName);
            }
        }

        // ウェイポイントデータACK受信
        TransDataType typeWpt = new TransDataType();
        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            typeWpt.setDataType((short) 0x00); // ウェイポイント
            cmdRet = typeWpt.getCommands();
            CivCmdArr.add(typeWpt);
        }

        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            // ウェイポイントデータ受信
            for (int i = 1; i <= typeWpt.dataNum; i++) {
                if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                    break;
                }
                TransWayPointInfo wptInfo = new TransWayPointInfo();
                // Waypoints are requested with group 0 and channel numbers 1 to dataNum.
                wptInfo.setGroupNo((short) 0x00);
                wptInfo.setChNo(i); // ChNo 必須
                cmdRet = wptInfo.getCommands();
                CivCmdArr.add(wptInfo);
            }
        }

        // フライトプランデータACK受信(Data Type=1)
        TransDataType typeFpl = new TransDataType();
        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            typeFpl.setDataType((short) 0x01);
            cmdRet = typeFpl.getCommands();
            CivCmdArr.add(typeFpl);
        }

        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            // フライトプランデータ(Kind=0)受信
            for (int i = 1; i <= typeFpl.dataNum; i++) {
                if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                    break;
                }
                // Each plan takes three requests with the same RootNo (name, waypoint list, turn
                // angles), and saveReceiveData relies on this order to merge them.
                TransFlightPlanInfo fplName = new TransFlightPlanInfo();
                fplName.setRootNo((short) i);
                fplName.setKind((short) 0x00); // フライトプラン名
                cmdRet = fplName.getCommands();
                CivCmdArr.add(fplName);

                // Breaking here leaves a plan without its Kind 2 reply, but cmdRet is then a
                // failure, so nothing is saved.
                if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                    break;
                }

                // フライトプランデータ(Kind=1)受信
                TransFlightPlanInfo fplWpt = new TransFlightPlanInfo();
                fplWpt.setRootNo((short) i);
                fplWpt.setKind((short) 0x01); // ウェイポイントリスト
                cmdRet = fplWpt.getCommands();
                CivCmdArr.add(fplWpt);

                if (cmdRet != AbstractCommandBase.CMD_RET_SUCCESS) {
                    break;
                }

                // フライトプランデータ(Kind=2)受信
                TransFlightPlanInfo fplAngle = new TransFlightPlanInfo();
                fplAngle.setRootNo((short) i);
                fplAngle.setKind((short) 0x02); // ウェイポイント毎の回頭角
                cmdRet = fplAngle.getCommands();
                CivCmdArr.add(fplAngle);
            }
        }

        // サービスモード終了要求送信
        TransMode endmode = new TransMode();
        // The end request is sent on every path, even after a failure, so the radio is always
        // asked to leave service mode.
        endmode.setTransMode((short) 0x01);
        int cmdRetLast = endmode.setCommands();
        // The first failure wins; only when every data step succeeded does the end request's
        // result become the return value.
        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            cmdRet = cmdRetLast;
        }
        mIsFinishCmdSuccess = cmdRetLast == AbstractCommandBase.CMD_RET_SUCCESS;

        if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
            // データ格納
            saveReceiveData(CivCmdArr);
        }
        return cmdRet;
    }

    /**
     * Clears the manager's waypoint and flight plan arrays before refilling them; group names are
     * not cleared but overwritten in place by GroupNo, so aryGrpName must already hold at least
     * GroupNo entries.
     */
    private void saveReceiveData(ArrayList<AbstractCommandBase> targetCmd) {
        FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
        // データ削除
        fplMan.removeWptAryAll();
        fplMan.removeFplAryAll();
        fplInfo = new TransFlightPlanInfo();

        // データ格納
        for (int i = 0; i < CivCmdArr.size(); i++) {
            if (CivCmdArr.get(i) instanceof TransGroupName) {
                TransGroupName group = (TransGroupName) CivCmdArr.get(i);
                String pstrName = fplMan.aryGrpName.get(group.GroupNo - 1).GroupName;
                if (!pstrName.equals(group.GroupName)) {
                    fplMan.aryGrpName.get(group.GroupNo - 1).GroupName = group.GroupName;
                }
            } else if (CivCmdArr.get(i) instanceof TransWayPointInfo) {
                TransWayPointInfo wptInfo = (TransWayPointInfo) CivCmdArr.get(i);
                fplMan.setWptInfo(wptInfo);
            } else if (CivCmdArr.get(i) instanceof TransFlightPlanInfo) {
                // Kind 0〜2 のデータを1つのフライトプランに結合
                TransFlightPlanInfo fplCmd = (TransFlightPlanInfo) CivCmdArr.get(i);
                // RootNo and Kind are overwritten by each reply, so by the Kind 2 reply fplInfo
                // carries that plan's RootNo.
                fplInfo.RootNo = fplCmd.RootNo;
                fplInfo.Kind = fplCmd.Kind;

                if (fplCmd.Kind == 0x00) { // Data Kind:フライトプラン名   0x00
                    fplInfo.FlightName = fplCmd.FlightName;
                } else if (fplCmd.Kind == 0x01) { // Data Kind:ウェイポイントリスト 0x01

                    // ウェイポイント番号から管理データ内のウェイポイント情報を取得
                    for (int j = 0; j < fplCmd.WorkWptNoArray.size(); j++) {
                        int wptNo = fplCmd.WorkWptNoArray.get(j);

                        // WorkWptの下位からMaskして上位へ上げ、wptNoからグループと、CHを取り出す。
                        short grpNo = (short) ((wptNo & 0xF000) / 4096);
                        short chNo = (short) (wptNo & 0x0FFF);

                        // Finds waypoints stored earlier in this same pass, since all waypoint
                        // replies precede the flight plan replies in CivCmdArr; numbers with no
                        // match are left out of WptArray but kept in WorkWptNoArray.
                        TransWayPointInfo info = FlightPlanManager.sharedInstance().getWptInfo(grpNo, chNo);
                        if (info != null) {
                            fplCmd.WptArray.add(info);
                        }
                        fplInfo.WorkWptNoArray.add(fplCmd.WorkWptNoArray.get(j));
                    }

                    // WptArray の入れ替え
                    for(int y = 0; y < fplCmd.WptArray.size(); y++) {
                        fplInfo.WptArray.add(fplCmd.WptArray.get(y));
                    }

                } else if (fplCmd.Kind == 0x02) { // Data Kind:ウェイポイント個々の回頭角 0x02
                    for (int x = 0; x < fplCmd.AngleArray.size(); x++) {
                        fplInfo.AngleArray.add(fplCmd.AngleArray.get(x));
                    }
                    // セット
                    fplMan.setFplInfo(fplInfo);
                    fplInfo = new TransFlightPlanInfo();
                }
            }
        }
    }
}
