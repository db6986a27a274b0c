/*
 * Builds the picker entry lists for magnetic deviation, angle and group number once, keeps them in
 * static fields, and hands out those same lists with the initial value flagged as selected. Each
 * getter first calls preparePopupResources, which creates any list that is still null. It then
 * sets selectDataFlg across the whole list, so only the selection from the latest call is kept.
 */
package co.jp.brisarix.rsavi1i.notification.pickerdialog;

import co.jp.brisarix.library.notification.picker.Picker1LineData;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;

import java.util.ArrayList;

public class PickerDialogHelper {
    /**
     * magval : 磁気偏差の値で使用
     */
    static ArrayList<Picker1LineData> s_aryMagVals = null;

    /**
     * input : 角度の値で使用
     */
    static ArrayList<Picker1LineData> s_aryAngles = null;

    /**
     * group NO : グループ番号で使用
     */
    static ArrayList<Picker1LineData> s_aryGroupNo = null;

    /**
     * ok,cancelのボタン名
     */
    static ArrayList<String> s_aryBtnNames = null;


    /**
     * 磁気偏差値の選択した後のデータを1リストで返す
     *
     * @param magDevVal 初期状態で選択済みにするmagnetic angle value
     */
    public static ArrayList<Picker1LineData> getMagneticSelectionAryWithInit(int magDevVal) {
        // The lists are built once and cached. Every caller gets the same instances, and each call
        // overwrites their selectDataFlg. 0xFFFF is treated as unset and becomes angle 0 with the
        // east direction 'E'.
        preparePopupResources();

        //初期値を設定
        if (magDevVal == RSAVI1ADefine.N_INVALID_MAGNETIC_DEV) {magDevVal = RSAVI1ICommandUtil.makeMagDevValueByAngle((short)0,(short)'E');}


        int magDevMax = s_aryMagVals.size();
        int roopCnt = 0;
        int searchVal;
        for (roopCnt = 0; roopCnt < magDevMax; roopCnt++) {
            Picker1LineDataMagneticDeviation oneLine = (Picker1LineDataMagneticDeviation) s_aryMagVals.get(roopCnt);
            searchVal = oneLine.magDevValue;
            // Compares packed values, so 0W and 0E are separate entries and only the one with the
            // matching direction is selected. A value that is not in the list leaves nothing
            // selected.
            oneLine.selectDataFlg = (searchVal == magDevVal);
        }

        return s_aryMagVals;
    }

    /**
     * The angle list repeats the full angle range 3*2-1 = 5 times, so the third copy is the middle
     * one.
     */
    final static long ANGLE_DUMMY_LOOP_CENTER_NUM = 3;            //何回目に出現した同じ角度値を選択状態にするか（繰り返しリストの中央）

    /**
     * 角度値の選択した後のデータを、繰り返しリストの中央で選択状態にして返す
     *
     * @param angleVal 初期状態で選択済みにするangle value
     */
    public static ArrayList<Picker1LineData> getAngleSelectionAryWithInit(int angleVal) {
        //初期値を設定
        if (angleVal == RSAVI1ADefine.N_INVALID_ANGLE_VALUE) {angleVal = 0;}

        preparePopupResources();

        int angleMax = s_aryAngles.size();
        int roopCnt = 0;

        int sameNum = 0;            //同じ数値が何回出たか
        Boolean sameFlg = false;
        for (roopCnt = 0; roopCnt < angleMax; roopCnt++) {
            Picker1LineData oneLine = s_aryAngles.get(roopCnt);

            sameFlg = false;
            // userValue holds the angle as a Long, so angleVal is widened to long for the boxed
            // compare. The value matches once in each of the five copies, but only the third match
            // is flagged, which leaves two copies above it and two below.
            if (oneLine.userValue.equals((long)angleVal)) {
                sameNum++;
                if (sameNum == ANGLE_DUMMY_LOOP_CENTER_NUM) {
                    sameFlg = true;
                }
            }
            oneLine.selectDataFlg = sameFlg;
        }

        return s_aryAngles;
    }

    /**
     * グループ番号の選択した後のデータを1リストで返す
     *
     * @param groupNoVal 初期状態で選択済みにするgroup No
     */
    public static ArrayList<Picker1LineData> getGroupNoSelectionAryWithInit(Integer groupNoVal) {
        preparePopupResources();

        int groupNoMax = s_aryGroupNo.size();
        int roopCnt = 0;
        for (roopCnt = 0; roopCnt < groupNoMax; roopCnt++) {
            Picker1LineData oneLine = s_aryGroupNo.get(roopCnt);
            // Matches the one-based display text, not the zero-based userValue. For example,
            // groupNoVal 3 selects the row showing "3", whose userValue is 2. A null groupNoVal
            // becomes "null" and selects nothing.
            oneLine.selectDataFlg = oneLine.pstrString.equals(String.valueOf(groupNoVal));
        }

        return s_aryGroupNo;
    }

    /**
     * OK,Cancelボタンで使うデータを返す
     */
    public static ArrayList<String> getOkCancelBtnAry() {
        preparePopupResources();

        return s_aryBtnNames;
    }

    /**
     * ピッカーポップアップで使うデータを取得するための準備処理
     */
    public static void preparePopupResources() {
        //まだ作ってないなら作っておく。
        if (s_aryMagVals == null) {
            ArrayList<Picker1LineData> aryMagVals = new ArrayList<Picker1LineData>();

            //西偏
            for (int magCnt = RSAVI1ADefine.N_MAX_VAL_MAGNETIC_DEV; magCnt >= 0; magCnt--) {
                Picker1LineDataMagneticDeviation oneLineMag = Picker1LineDataMagneticDeviation.lineDataByMagDevAngle((short) magCnt, (short) 'W');
                aryMagVals.add(oneLineMag);
            }
            //東偏
            for (int magCnt = 0; magCnt <= RSAVI1ADefine.N_MAX_VAL_MAGNETIC_DEV; magCnt++) {
                Picker1LineDataMagneticDeviation oneLineMag = Picker1LineDataMagneticDeviation.lineDataByMagDevAngle((short) magCnt,(short)'E');
                aryMagVals.add(oneLineMag);
            }

            s_aryMagVals = aryMagVals;
        }

        if (s_aryAngles == null) {
            ArrayList<Picker1LineData> aryAngles = new ArrayList<Picker1LineData>();

            long loopMax = ANGLE_DUMMY_LOOP_CENTER_NUM * 2 - 1;

            for (long roopCnt = 0; roopCnt < loopMax; roopCnt++) {
                // Each copy holds angles 0 through N_MAX_VAL_ANGLE inclusive, with the angle
                // itself stored in userValue for the selection lookup.
                for (long angleCnt = 0; angleCnt <= RSAVI1ADefine.N_MAX_VAL_ANGLE; angleCnt++) {
                    Picker1LineData oneLine = Picker1LineData.createLineData(null,RSAVI1ICommandUtil.convertAngleValue2StrWithAngleVal((int)angleCnt),false);
                    oneLine.userValue = Long.valueOf(angleCnt);

                    aryAngles.add(oneLine);
                }
            }

            s_aryAngles = aryAngles;
        }

        if (s_aryGroupNo == null) {
            ArrayList<Picker1LineData> aryGroupNo = new ArrayList<Picker1LineData>();

            for (long roopCnt = 0; roopCnt < RSAVI1ADefine.N_GROUP_MAX_NUM; roopCnt++) {
                Picker1LineData oneLine = Picker1LineData.createLineData(null,String.valueOf(roopCnt + 1),false);
                oneLine.userValue = Long.valueOf(roopCnt);
                aryGroupNo.add(oneLine);
            }

            s_aryGroupNo = aryGroupNo;
        }

        if (s_aryBtnNames == null) {
            ArrayList<String> aryBtns = new ArrayList<String>();

            aryBtns.add("cancel");
            aryBtns.add("");
            aryBtns.add("ok");

            s_aryBtnNames = aryBtns;
        }
    }

}
