/*
 * Sends the direct-to destination held by FlightPlanManager to the radio, between the service mode
 * entry and end requests. The destination's name, angle, map coordinates and magnetic deviation
 * are copied into a new DirectToInfo, which is sent only if the entry succeeded. With no stored
 * destination nothing is sent, and the result comes from the entry and end requests alone. The end
 * request follows whatever the earlier outcome, the first failure is returned, and any exception
 * turns the result into CMD_RET_FAILUER.
 */
package co.jp.brisarix.rsavi1i.command.civbulk;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.command.civbluk.CivBulkCommand;
import co.jp.brisarix.rsavi1i.command.civ.DirectToInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransMode;
import co.jp.brisarix.rsavi1i.data.FlightPlanManager;

public class SetDirectToInfoCmd extends CivBulkCommand {

    @Override
    public int sendCommands() {
        int cmdRet = AbstractCommandBase.CMD_RET_FAILUER;

        try {
            // サービスモード移行要求送信
            TransMode mode = new TransMode();
            mode.setTransMode((short) 0x00);
            cmdRet = mode.setCommands();

            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                FlightPlanManager fplMan = FlightPlanManager.sharedInstance();
                DirectToInfo temp = fplMan.getDirectToInfo();
                DirectToInfo info = new DirectToInfo();

                if (temp != null) {
                    info.setName(temp.Name);
                    info.setAngle(temp.Angle);
                    info.setdLatitude(temp.mapLatitude);
                    info.setdLongitude(temp.mapLongitude);
                    info.setMagDeviation(temp.magDev);
                    cmdRet = info.setCommands();
                }
            }

            // サービスモード終了要求送信
            TransMode endMode = new TransMode();
            endMode.setTransMode((short) 0x01);
            int cmdRetLast = endMode.setCommands();
            if (cmdRet == AbstractCommandBase.CMD_RET_SUCCESS) {
                cmdRet = cmdRetLast;
            }

        } catch (Exception e) {
            cmdRet = AbstractCommandBase.CMD_RET_FAILUER;
        }
        return cmdRet;
    }
}
