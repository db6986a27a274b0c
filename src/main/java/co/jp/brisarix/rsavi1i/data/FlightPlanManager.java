/*
 * Keeps one shared store of flight plans in fixed root slots, waypoints split into numbered group
 * lists, group names and a direct-to record, and saves all of it to XML and loads it back. Data
 * from the service comes in through the set methods. Lookups search by root number, by group and
 * channel, or by the FixedId given to each waypoint as it is added. alignmentManageData renumbers
 * channels inside each group, then moves the non-empty plans to the front and renumbers their
 * roots. Loading replaces every list at once, then points each plan's waypoint entries at the
 * objects with the same FixedId in the group lists, so both structures share those instances.
 */
package co.jp.brisarix.rsavi1i.data;

import android.graphics.Color;

import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.command.civ.DirectToInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransFlightPlanInfo;
import co.jp.brisarix.rsavi1i.command.civ.TransGroupName;
import co.jp.brisarix.rsavi1i.command.civ.TransWayPointInfo;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The single instance is built when the class loads, and its constructor fills every plan slot,
 * group list and group name. Callers reach it only through sharedInstance().
 */
public class FlightPlanManager implements UseXmlSaveLoadInterface {

	// ログのTAG
	private static final String TAG = "FlightPlanManager";

	// シングルトンインスタンス
	private static FlightPlanManager s_singleton = new FlightPlanManager();
	
	/**
	 * After initialisation this list holds N_FLIGHTPLAN_MAX_NUM entries, and the entry at index i
	 * has RootNo i+1. setFplInfo, removeFplByRootNo and finishUseBackupFplWithRestoreFlag all use
	 * RootNo-1 as the index and depend on this layout.
	 */
	public ArrayList<TransFlightPlanInfo> aryPlans = null;

	// バックアップ用FlightPlan
	public TransFlightPlanInfo backupPlan = null;
	
	// 次にWptDataを追加するときのInsertIndex
	public Integer insertIndex = null;
	// WptData(親)
	public ArrayList<ArrayList<TransWayPointInfo>> aryWpt = null;
	// WptGroupName
	public ArrayList<TransGroupName> aryGrpName = null;
	/**
	 * setDirectToInfo and setDirectInfo both assign this field. saveToXml writes it as a child
	 * object and loadFromXml reads it back.
	 */
	public DirectToInfo directInfo = null;
	
	/**
	 * The next FixedId to hand out. It starts at 1 and goes up once per setWptInfo, so IDs given
	 * out in one run never repeat. initAllData does not reset it, so IDs keep rising after a
	 * clear. It is saved under "addOnlyNum" and restored on load.
	 */
	private int addOnlyNum = 1;
	
	/**
	 *		シングルトンインスタンス取得.
	 *
	 */
	public static FlightPlanManager sharedInstance() {
		return s_singleton;
	}

	/**
	 *		コンストラクタ.
	 *
	 */
	private FlightPlanManager() {
		// initAllData needs the lists to be null or replaceable, because it creates each one
		// before calling the helper that fills it.
		initAllData();
	}
	
	// 全データクリア
	public void initAllData() {
		CommonLogging.logger(1, TAG, TAG + ".initAllData()");

		// データ初期化
		aryPlans = new ArrayList<>();
		// initFlightPlans does nothing when aryPlans is null, so the list has to be created on the
		// line before this call. initWpts below depends on aryWpt in the same way.
		initFlightPlans();
		backupPlan = null;
		
		aryWpt = new ArrayList<>();
		initWpts();
		
		aryGrpName = new ArrayList<>();
		// Group numbers are 1-based. With the loop index at 0 the entry gets GroupNo 1 and the
		// name "Group1".
		for (short max = 0; max < RSAVI1ADefine.N_GROUP_MAX_NUM; ++max) {
			TransGroupName info = new TransGroupName();
			info.setGroupNo((short)(max + 1));
			info.setGroupName(String.format("Group%d", max + 1));
			aryGrpName.add(info);
		}
	}

	//====================================================================================================================//
	//サービスからのデータ受け取った時にセットする関数群

	/**
	 *		FlightPlanのRootNoから、線色の取得
	 *
	 */
	public int getLineColorWithFlightPlan(TransFlightPlanInfo fpl) {
		// Opaque black (alpha FF, RGB 0) is the result for a null plan and for any RootNo outside
		// 1 to 10. For example, RootNo 3 gives pink rgb(255,153,160).
		int resColor = 0xFF000000;
		if (fpl == null) {
			return resColor;
		}
		
		switch (fpl.RootNo) {
		case 1:
			resColor = Color.rgb(53, 161, 107);		// Green
			break;
		case 2:
			resColor = Color.rgb(0, 65, 255);		// Blue
			break;
		case 3:
			resColor = Color.rgb(255, 153, 160);	// Pink
			break;
		case 4:
			resColor = Color.rgb(255, 153, 0);		// Orange
			break;
		case 5:
			resColor = Color.rgb(154, 0, 121);		// Purple
			break;
		case 6:
			resColor = Color.rgb(128, 76, 0);		// Brown
			break;
		case 7:
			resColor = Color.rgb(153, 145, 0);		// Yellow
			break;
		case 8:
			resColor = Color.rgb(31, 94, 63);		// DarkGreen
			break;
		case 9:
			resColor = Color.rgb(0, 38, 153);		// DarkBlue
			break;
		case 10:
			resColor = Color.rgb(51, 102, 128);		// DarkCyan
			break;
		default:
			break;
		}

		return resColor;
	}

	/**
	 *		WP Infoを追加
	 *
	 */
	public void setWptInfo(TransWayPointInfo wpt) {
		// 広域番号を付番する
		wpt.FixedId = addOnlyNum;
		// 追加後、更新：広域番号は重複しなくなる
		++addOnlyNum;
		
		// The target list is chosen from wpt.GroupNo through getWptAryByGroupNo. A GroupNo outside
		// 1 to N_GROUP_MAX_NUM gives null, so the add then throws a NullPointerException, and by
		// that point a FixedId has already been used up.
		ArrayList<TransWayPointInfo> targetWptAry = getWptAryByWpt(wpt);
		targetWptAry.add(wpt);
	}

	/**
	 *		WP Infoを追加(配列で受け取り時にセット)
	 *
	 */
	public void setWptInfoAry(ArrayList<TransWayPointInfo> wptAry) {
		// A null list counts as empty. Each element goes through setWptInfo, so a list of three
		// waypoints gets three consecutive FixedIds in list order.
		int wptMax = (wptAry == null) ? 0 : wptAry.size();
		for (int wptIndex = 0; wptIndex < wptMax; ++wptIndex) {
			TransWayPointInfo wptOne = wptAry.get(wptIndex);
			setWptInfo(wptOne);
		}
	}

	/**
	 *		FlightPlanを上書き
	 *
	 */
	public void setFplInfo(TransFlightPlanInfo fpl) {
		if (fpl == null) {
			CommonLogging.logger(1, TAG, "fpl == null");
			return;
		}
		
		// レコードセット
		int rootIndex = fpl.RootNo - 1;
		int plansNum = (aryPlans == null) ? 0 : aryPlans.size();
		// A plan replaces an existing slot and never extends the list. RootNo 1 writes index 0.
		// RootNo 0 gives index -1, which is logged and ignored.
		if (rootIndex >= 0 && rootIndex < plansNum) {
			aryPlans.set(rootIndex, fpl);
		} else {
			CommonLogging.logger(1, TAG, String.format("rootIndex invalid %d", rootIndex));
			return;
		}
	}	
	
	/**
	 *		DirectToInfoをセット
	 *
	 */
	public void setDirectToInfo(DirectToInfo directInfo) {
		this.directInfo = directInfo;
	}
	
	//====================================================================================================================//
	//データ取得する関数群
	
	/**
	 *		グループ情報を取得
	 *
	 */
	public ArrayList<TransGroupName> getGroupInfo() {
		// This returns the live list rather than a copy, so changes the caller makes affect the
		// manager's state.
		return aryGrpName;
	}

	/**
	 *		DirectToInfoを取得
	 *
	 */
	public DirectToInfo getDirectToInfo() {
		return directInfo;
	}
	
	/**
	 *		固定Idを指定してマーカーを取得
	 *
	 *	@param fixedId
	 */
	public TransWayPointInfo getMarkerWptInfo(int fixedId) {
		// 該当なしの時はnull
		TransWayPointInfo resWpt = null;
		
		// Groups are searched in number order and channels in list order, and the first waypoint
		// with a matching FixedId is returned. The loop reads one list per group, so aryWpt must
		// hold N_GROUP_MAX_NUM entries.
		for (int gno = 0; gno < RSAVI1ADefine.N_GROUP_MAX_NUM; ++gno) {
			ArrayList<TransWayPointInfo> targetWptAry = aryWpt.get(gno);
			if (targetWptAry == null || targetWptAry.size() <= 0) {
				continue;
			}
			
			int maxWpt = targetWptAry.size();
			for (int chno = 0; chno < maxWpt; ++chno) {
				TransWayPointInfo wptInfo = targetWptAry.get(chno);
				if (wptInfo.FixedId == fixedId) {
					// 最初に一致したものを返す
					resWpt = wptInfo;
					return resWpt;
				}
			}
		}
		
		return resWpt;
	}

	/**
	 *		指定マーカーを取得
	 *
	 *	@param groupNo
	 *	@param chNo
	 */
	public TransWayPointInfo getWptInfo(short groupNo, short chNo) {
		TransWayPointInfo resWpt = null;
		
		// For a groupNo outside 1 to N_GROUP_MAX_NUM this list is null, and the size() call on the
		// next line throws.
		ArrayList<TransWayPointInfo> targetWptAry = getWptAryByGroupNo(groupNo);

		int maxWpt = targetWptAry.size();
		for (int chno = 0; chno < maxWpt; ++chno) {
			// resWpt is reset to null on every mismatch, so a loop that finds nothing returns
			// null. The break keeps the first entry whose GroupNo and ChNo both match.
			resWpt = targetWptAry.get(chno);
			
			if (resWpt.GroupNo != groupNo) {
				resWpt = null;
				continue;
			}
			
			if (!(resWpt.ChNo == chNo)) {
				resWpt = null;
				continue;
			}
			
			break;
		}
		
		return resWpt;
	}

	/**
	 *		指定フライトプランオブジェクトを取得
	 *
	 *	@param rootNo
	 */
	public TransFlightPlanInfo getFplInfoByRootNo(short rootNo) {
		// 該当する配列なし
		TransFlightPlanInfo resFpl = null;
		
		// 処理の前提
		int aryPlansSize = (aryPlans == null) ? 0 : aryPlans.size();
	
		// The search compares the RootNo field instead of using the slot index, so it still finds
		// a plan after the list order has changed. Null slots are skipped.
		for (int foindex = 0; foindex < aryPlansSize; ++foindex) {
			TransFlightPlanInfo fplInfo = aryPlans.get(foindex);
			if (fplInfo != null && fplInfo.RootNo == rootNo) {
				resFpl = fplInfo;
				break;
			}
		}
		
		return resFpl;
	}
	
	/**
	 *		WayPointArrayを取得
	 *
	 *	@param groupNo
	 */
	public ArrayList<TransWayPointInfo> getWptAryByGroupNo(short groupNo) {
		ArrayList<TransWayPointInfo> resAry = null;
		
		// 範囲外の場合はnull
		if (groupNo >= 1 && groupNo <= RSAVI1ADefine.N_GROUP_MAX_NUM) {
			// groupNo is 1-based, so group 1 maps to index 0. The caller gets the live group list,
			// which it can modify in place.
			resAry = aryWpt.get(groupNo - 1);
		}
		
		return resAry;
	}
	
	//====================================================================================================================//
	//ローカルデータのみ行う関数群
	
	/**
	 *		FlightPlanのバックアップ利用を終了する.
	 *	@param isRestore	true:元データを現行配列に書き戻す
	 */
	public boolean finishUseBackupFplWithRestoreFlag(boolean isRestore) {
		boolean resSuccess = false;

		// The result is false when no backup exists. Otherwise the backup is cleared and the
		// result is true, whether or not it was written back.
		if (backupPlan == null) {
			CommonLogging.logger(1, TAG, "finishUseBackupFplWithRestoreFlag ERROR backupPlan not exists");
		} else {
			// 書き戻すか
			if (isRestore) {
				// バックアップは"バックアップを取った時のRoot"
				short oldRootno = backupPlan.RootNo;
				if (oldRootno < 1 || oldRootno > RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM) {
					CommonLogging.logger(1, TAG, String.format("finishUseBackupFplWithRestoreFlag ERROR restore RootNo range over (%d)", oldRootno));
					// Returning here keeps backupPlan set, so a later call can try again. The slot
					// at RootNo-1 is overwritten only when RootNo is in range.
					return resSuccess;
				} else {
					int restoreIndex = oldRootno - 1;
					aryPlans.set(restoreIndex, backupPlan);
				}
			}
			backupPlan = null;
			resSuccess = true;
		}

		return resSuccess;
	}

	/**
	 *		Group情報すべて削除
	 *
	 */
	public void removeGroupAryAll() {
		if (aryGrpName != null) {
			// After this the list is empty. getGroupInfo returns an empty list until initAllData
			// runs or a load replaces the list.
			aryGrpName.clear();
		}
	}
	
	/**
	 *		WAYPOINT情報すべて削除
	 *
	 */
	public void removeWptAryAll() {
		// データ削除
		short grpMax = RSAVI1ADefine.N_GROUP_MAX_NUM;
		
		short topGrpNo = 1;
		for (short grpNo = topGrpNo; grpNo <= grpMax; ++grpNo) {
			ArrayList<TransWayPointInfo> targetWptAry = getWptAryByGroupNo(grpNo);
			// Each group list is emptied in place and not replaced, so the N_GROUP_MAX_NUM entries
			// in aryWpt and every index into them stay valid.
			targetWptAry.clear();
		}
	}

	/**
	 *		Flight Plan情報すべて削除
	 *
	 */
	public void removeFplAryAll() {
		// 10本固定
		short topPlanNo = 1;
		short lastPlanNo = RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM;
		for (short planNo = topPlanNo; planNo <= lastPlanNo; ++planNo) {
			// Each slot is blanked by removeFplByRootNo, so the plan objects and their RootNo
			// values stay in place.
			removeFplByRootNo(planNo);
		}
	}

	/**
	 *		指定フライトプランオブジェクトを削除
	 *
	 *	@param rootNo
	 */
	public void removeFplByRootNo(short rootNo) {
		// 該当する配列なし
		if (rootNo < 1 || rootNo > RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM) {
			return;
		}

		int resInd = rootNo - 1;

		// The object stays in its slot and keeps its RootNo, so later lookups by root still find
		// it. Only the name and the waypoint and angle arrays are blanked.
		TransFlightPlanInfo fpl = aryPlans.get(resInd);
		
		// 枠は残し、名前と配列をクリアする
		if (fpl != null) {
			fpl.FlightName = "";
			if (fpl.WptArray != null) {
				// 配列は削除する
				fpl.WptArray.clear();
			}
			if (fpl.AngleArray != null) {
				// 配列は削除する
				fpl.AngleArray.clear();
			}
		}
	}

	/**
	 *		マネージャ全体でのデータ整合性.
	 */
	public void alignmentManageData() {
		// WP整列(WAYPOINTで整列が必要)
		alignmentWptData();

		// Flight Plan整列(対象のWAYPOINTのArrayがIndex崩れてると必要)
		alignmentFplData();
	}
	
	/**
	 *		Flight PlanのWP整列
	 *
	 */	
	public void alignmentWptData() {
		// データ整列
		int topGrNo = 1;
		int lastGrNo = RSAVI1ADefine.N_GROUP_MAX_NUM;
		// ChNo becomes each waypoint's position plus one. A group holding three entries ends up
		// with channels 1, 2 and 3 whatever their earlier values were. A null entry is skipped but
		// still takes up a number.
		for (int grno = topGrNo; grno <= lastGrNo; ++grno) {
			ArrayList<TransWayPointInfo> targetWptAry = getWptAryByGroupNo((short) grno);
			
			int wptMax = (targetWptAry != null) ? targetWptAry.size() : 0;
			
			for (int idx = 0; idx < wptMax; ++idx) {
				TransWayPointInfo wptInfo = targetWptAry.get(idx);
				if (wptInfo != null) {
					// ChNoだけ直す
					wptInfo.ChNo = idx + 1;
				}
			}
		}
	}

	/**
	 *		Flight PlanのFP整列
	 *
	 */	
	public void alignmentFplData() {
		// 詰めデータ再作成
		ArrayList<TransFlightPlanInfo> work = new ArrayList<>();
		
		// Non-null plans that are not empty are collected in slot order. The loop reads indices 0
		// to N_FLIGHTPLAN_MAX_NUM-1, so aryPlans must be fully populated before this call.
		for (short mani = 0; mani < RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; ++mani) {
			TransFlightPlanInfo fpl = aryPlans.get(mani);
			if ((fpl != null) && !fpl.isEmptyFpl()) {
				work.add(fpl);
			}
		}

		if (aryPlans != null) {
			aryPlans.clear();
		}
		// The list is rebuilt at full length. If only roots 2 and 5 held data, they become RootNo
		// 1 and 2, and slots 3 onward get new blank plans.
		for (short ari = 0; ari < RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; ++ari) {
			TransFlightPlanInfo fpl;

			if (ari < work.size()) {
				fpl = work.get(ari);
				
				// RootNoの整列(ROOT01からはじまる.)
				fpl.RootNo = (short) (ari + 1);				
			} else {
				// 空データ
				fpl = createInitFplByRootNo((short) (ari + 1));
			}
			aryPlans.add(fpl);
		}
	}

	/**
	 *		WPTの空グループ番号最初取得
	 *
	 */
	public short findEmptyGroupNo() {
		// The result is the lowest group number whose list exists and holds no waypoints, or 0
		// when every group has at least one.
		short resNo = 0;
		
		for (short gno = 1; gno <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++gno) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(gno);
			if (grpWptAry != null && grpWptAry.size() <= 0) {
				resNo = gno;
				break;
			}
		}
		
		return resNo;
	}

	/**
	 *		Flight Planの空ポジション最初取得.
	 *
	 */
	public short findEmptyRootNo() {
		short resNo = 0;
		
		// The result is the lowest RootNo that has no plan or only an empty plan, or 0 when every
		// slot is in use.
		for (short ano = 1; ano <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; ++ano) {
			TransFlightPlanInfo fplOne = getFplInfoByRootNo(ano);
			// ないかデータがない場合は返却
			if (fplOne == null || fplOne.isEmptyFpl()) {
				resNo = ano;
				break;
			}
		}
		
		// 存在しない場合は0を返す
		return resNo;
	}

	/**
	 *		空きFlight Planが存在するか.
	 *
	 */
	public boolean hasEmptyFlightPlan() {
		short emptyRootNo = findEmptyRootNo();
		
		// Only a result of 0 from findEmptyRootNo makes this false.
		boolean resFlag = (emptyRootNo >= 1) && (emptyRootNo <= RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM);
		return resFlag;
	}

	/**
	 *		WPT取り込み先のグループとChNoを決める.
	 *
	 */
	public ArrayList<TransWayPointInfo> findImportGroupAndChNoWithWptNum(int wptNum) {
		// The result is a list of placeholder waypoints that carry only a target GroupNo and the
		// first ChNo to use. It is null for a non-positive count or when there is no room.
		// N_WAYPOINT_MAX_NUM is used both as the overall limit and as the limit for each group.
		ArrayList<TransWayPointInfo> resWpts = null;
		
		if (wptNum <= 0) {
			return resWpts;
		}
		
		// 現在既にいっぱいの場合はnullを返す.
		int nowWptNum = getWptNumAll();
		int maxWpt = RSAVI1ADefine.N_WAYPOINT_MAX_NUM;
		if (wptNum + nowWptNum > maxWpt) {
			return resWpts;
		}
		
		// Waypontの挿入先グループを決める
		// まず一番最初の空のグループを探す
		resWpts = new ArrayList<>();
		
		// 空のグループが存在する場合はそれを
		short emptyGrpNo = findEmptyGroupNo();
		// An empty group takes the whole import and gets a single entry starting at ChNo 1.
		if (emptyGrpNo > 0 && emptyGrpNo <= RSAVI1ADefine.N_GROUP_MAX_NUM) {
			TransWayPointInfo wpt = new TransWayPointInfo();
			wpt.GroupNo = emptyGrpNo;
			wpt.ChNo = 1;
			resWpts.add(wpt);
			return resWpts;
		}
		else {
			resWpts = new ArrayList<>();
		}
		
		// 次にWPTの数が指定個数以上入るグループが存在するか
		short grpno = 1;
		for (; grpno <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++grpno) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(grpno);
			// This step picks the first group that can take every waypoint. If group 1 holds 3
			// waypoints and has room, the entry is GroupNo 1 with ChNo 4.
			if (grpWptAry != null && (grpWptAry.size() + wptNum) <= RSAVI1ADefine.N_WAYPOINT_MAX_NUM) {
				TransWayPointInfo wpt = new TransWayPointInfo();
				wpt.GroupNo =  grpno;
				wpt.ChNo = grpWptAry.size() + 1;
				resWpts.add(wpt);
				
				return resWpts;
			}
		}
		
		// いずれもダメな場合は、
		// 「存在余裕からWPサイズ分を確保できるか」で取得
		int mergeSeat = 0;
		// Groups with free slots are added in order, and their free space is summed until it
		// covers wptNum. Each group added becomes one entry whose ChNo comes right after that
		// group's current last channel.
		for (grpno = 1; grpno <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++grpno) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(grpno);
			
			int freeSlots = RSAVI1ADefine.N_WAYPOINT_MAX_NUM - grpWptAry.size();
			
			if (freeSlots <= 0) {
				continue;
			}
			
			TransWayPointInfo wpt = new TransWayPointInfo();
			wpt.GroupNo =  grpno;
			wpt.ChNo = grpWptAry.size() + 1;
			resWpts.add(wpt);
			
			mergeSeat += freeSlots;
			if (mergeSeat >= wptNum) {
				break;
			}
		}
		
		// 取得終わり
		// NG場合はnull.
		if (wptNum > mergeSeat) {
			resWpts = null;
		}
		
		return resWpts;
	}
	
	/**
	 *		全WPTの数
	 *
	 */
	public int getWptNumAll() {
		// The sizes of all groups are added together and the total is capped at
		// N_WAYPOINT_MAX_NUM. The capped value still makes the overall-limit check in
		// findImportGroupAndChNoWithWptNum reject any positive request.
		int wptTotal = 0;

		short grpno = 1;
		for (; grpno <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++grpno) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(grpno);
			wptTotal += grpWptAry.size();
		}
		int wptMax = RSAVI1ADefine.N_WAYPOINT_MAX_NUM;
		if (wptTotal > wptMax) {
			wptTotal = wptMax;
		}
		
		return wptTotal;
	}

	/**
	 *		同一WP確認(ファイル取り込み時の判断)
	 *
	 *	@param name
	 *	@param lat
	 *	@param lon
	 */
	public TransWayPointInfo findSameWptWithName(String name, double lat, double lon) {
		TransWayPointInfo resInfo = null;
		
		// 名前で一致判定
		ArrayList<TransWayPointInfo> greAry = new ArrayList<>();
		
		// A match needs both the same position by isSamePosWithLat and the same name by
		// isSameName. The first match in group and channel order is returned, and the result is
		// null if there is none.
		for (short grpno = 1; grpno <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++grpno) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(grpno);
			if (grpWptAry == null || grpWptAry.size() <= 0) {
				continue;
			}
			
			int wptMax = grpWptAry.size();
			for (int chno = 0; chno < wptMax; ++chno) {
				TransWayPointInfo info = grpWptAry.get(chno);
				if (info == null) {
					continue;
				}
				
				if (!info.isSamePosWithLat(lat, lon)) {
					continue;
				}
				
				if (!info.isSameName(name)) {
					continue;
				}
				
				// 位置と名前が一致
				resInfo = info;
				return resInfo;
			}
		}
		
		return resInfo;
	}
	
	//====================================================================================================================//
	//私的関数群
	
	/**
	 *		初期化（Common運用）.
	 *
	 */
	private void initFlightPlans() {
		if (aryPlans != null) {
			
			// 全削除
			aryPlans.clear();
			
			// 空データ補填
			for (int pins = 0; pins < RSAVI1ADefine.N_FLIGHTPLAN_MAX_NUM; ++pins) {
				TransFlightPlanInfo one = createInitFplByRootNo((short) (pins + 1));
				aryPlans.add(one);
			}
		}
	}

	/**
	 *		初期化（Common運用）.
	 *
	 */
	private void initWpts() {
		if (aryWpt != null) {
			// 全削除
			aryWpt.clear();

			// サブ追加
			for (int pins = 0; pins < RSAVI1ADefine.N_GROUP_MAX_NUM; ++pins) {
				aryWpt.add(new ArrayList<TransWayPointInfo>());
			}
		}
	}
	
	/**
	 *		Root番号指定でFPL生成"のみ"
	 *
	 */
	private TransFlightPlanInfo createInitFplByRootNo(short rootno){
		// A blank slot has only its RootNo set and a null name. Every other field keeps whatever
		// the TransFlightPlanInfo constructor gives it.
		TransFlightPlanInfo resFpl = new TransFlightPlanInfo();

		resFpl.RootNo = rootno;
		resFpl.FlightName = null;

		return resFpl;
	}

	/**
	 *		WAYPOINTから、格納するWPTAryの取得<br>
	 *			このメソッドはnullの返却もある
	 *
	 *	@param wpt
	 */
	private ArrayList<TransWayPointInfo> getWptAryByWpt(TransWayPointInfo wpt) {
		// 返却値
		ArrayList<TransWayPointInfo> resWpts = null;
		
		// The result is null for a null waypoint and for a GroupNo outside 1 to N_GROUP_MAX_NUM.
		if (wpt != null) {
			// GroupNoの値がそのまま使える.
			resWpts = getWptAryByGroupNo(wpt.GroupNo);
		}
		
		return resWpts;
	}
	
	/**
	 *		FixedIdをインクリメントするためのアルゴリズム.
	 *
	 */
	private int recalcAddOnlyNumByCurrentWpts() {
		// アルゴリズム
		// 0)開始インデックスは1
		// 1)現在のWAYPOINTで最大のFixedIDを取得する
		// 2)取得したFixedIDより大きい値を返す
		
		// アルゴリズム詳細
		int resId = 0;
		// The result is the largest FixedId across all groups plus one. With no waypoints it is 1,
		// and with FixedIds 3, 7 and 5 it is 8. Null entries are skipped.
		for (short gi = 1; gi <= RSAVI1ADefine.N_GROUP_MAX_NUM; ++gi) {
			ArrayList<TransWayPointInfo> grpWptAry = getWptAryByGroupNo(gi);
			
			if (grpWptAry != null && grpWptAry.size() > 0) {
				int wptMax = grpWptAry.size(); 
				for (int wi = 0; wi < wptMax; ++wi) {
					TransWayPointInfo wpt = grpWptAry.get(wi);
					if (wpt != null) {
						if (resId < wpt.FixedId) {
							resId = wpt.FixedId;
						}
					}
				}
			}
		}
		return resId + 1;
	}

	//====================================================================================================================//
	public void setDirectInfo(DirectToInfo directInfo) {
		// This assigns the same field as setDirectToInfo.
		this.directInfo = directInfo;
	}

	/**
	 * Each waypoint in each plan is replaced by the group-list object that has the same FixedId,
	 * so the plans and the group lists share instances. An entry that is null or has no match is
	 * logged at level 0 and left as it is, and the number of replacements is logged at the end.
	 */
	private void updateFplsWaypointByWaypointArray() {
		CommonLogging.logger(1, TAG, "updateFplsWaypointByWaypointArray START");

		int swapNum = 0;
		int fplNum = (aryPlans == null) ? 0 : aryPlans.size();
		for (int fplIndex = 0; fplIndex < fplNum; ++fplIndex) {
			TransFlightPlanInfo fpl = aryPlans.get(fplIndex);
			
			// WPTの参照をaryWpt側のオブジェクトへ付け替え
			int wptNum = (fpl == null || fpl.WptArray == null) ? 0 : fpl.WptArray.size();
			for (int wptIndex = 0; wptIndex < wptNum; ++wptIndex) {
				TransWayPointInfo wpt = fpl.WptArray.get(wptIndex);
				if (wpt == null) {
					CommonLogging.logger(0, TAG,
							String.format("wpt == null (fplIndex=%d / wptIndex=%d", fplIndex, wptIndex));
				}
				else {
					TransWayPointInfo swapWpt = getMarkerWptInfo(wpt.FixedId);
					if (swapWpt == null) {
						CommonLogging.logger(0, TAG,
								String.format("swapWpt == null (fplIndex=%d / wptIndex=%d", fplIndex, wptIndex));
					}
					else {
						fpl.WptArray.set(wptIndex, swapWpt);
						++swapNum;
					}
				}
			}
		}

		CommonLogging.logger(1, TAG,
				String.format("updateFplsWaypointByWaypointArray END (swapNum=%d)", swapNum));
	}
	
	//====================================================================================================================//
	//XML系かきだし関数群
	private static final String CODING_KEY_ADD_ONLY_NUM = "addOnlyNum";
	/**
	 * These keys name the elements and attributes in saved XML. Changing one means data written
	 * earlier can no longer be read under the new key.
	 */
	private static final String CODING_KEY_ARY_PLANS    = "plans";
	private static final String CODING_KEY_INSERT_INDEX = "insInd";
	private static final String CODING_KEY_ARY_WPT      = "aryWpt";
	private static final String CODING_KEY_ARY_WPT_SUB  = "aryWptSub";
	private static final String CODING_KEY_ARY_GRP_NAME = "aryGrpName";
	private static final String CODING_KEY_FLIGHT_PLAN_MANAGER = "fplm";
	@Override
	public boolean saveToXml(UseXmlNode parentNode) {
		// Every step runs even after an earlier one fails. The &= only collects failures, so the
		// result is true only if every step reported success.
		boolean resultSuccess = true;

		//マネージャの XMLエレメント追加
		try {
			UseXmlNode myNode = new UseXmlNode();
			myNode.name = CODING_KEY_FLIGHT_PLAN_MANAGER;

			resultSuccess &= myNode.setAttrInteger(CODING_KEY_ADD_ONLY_NUM, addOnlyNum);
			resultSuccess &= UseXmlNode.appendArrayToParent(myNode, new ArrayList<>(Arrays.asList(CODING_KEY_ARY_PLANS)), aryPlans);
			resultSuccess &= myNode.setAttrInteger(CODING_KEY_INSERT_INDEX, insertIndex);
			resultSuccess &= UseXmlNode.appendArrayToParent(myNode, new ArrayList<>(Arrays.asList(CODING_KEY_ARY_WPT, CODING_KEY_ARY_WPT_SUB)), aryWpt);
			resultSuccess &= UseXmlNode.appendArrayToParent(myNode, new ArrayList<>(Arrays.asList(CODING_KEY_ARY_GRP_NAME)), aryGrpName);
			
			resultSuccess &= UseXmlNode.appendObjectToParent(myNode, directInfo);
			
			// The node is attached last, so an exception in any earlier step leaves the parent
			// unchanged and the method returns false.
			parentNode.prepareChilds().add(myNode);
			
		} catch (Exception e) {
			// 異常
			resultSuccess = false;
		}
		
		return resultSuccess;
	}

	@Override
	public boolean loadFromXml(UseXmlNode rootNode) {
		// With a null root or no "fplm" child the method returns false and leaves every field as
		// it was.
		boolean resultSuccess = false;
		
		if(rootNode != null) {
			// 先頭エレメント取得.
			UseXmlNode currentNode = rootNode.getElementFirstChildOfName(CODING_KEY_FLIGHT_PLAN_MANAGER);
			
			// nullもあったりするので.
			if(currentNode != null && currentNode.name != null && currentNode.name.equals(CODING_KEY_FLIGHT_PLAN_MANAGER)) {
				ReadFplManCore.getCurrentDataVersion();

				// The fields are read back under the same keys saveToXml wrote. Each list is
				// replaced as a whole, not merged with what was there.
				addOnlyNum = currentNode.getAttrInteger(CODING_KEY_ADD_ONLY_NUM);

				aryPlans = (ArrayList<TransFlightPlanInfo>) UseXmlNode.makeSubstanceOfXmlArray(currentNode, new ArrayList<String>(Arrays.asList(CODING_KEY_ARY_PLANS)), 
						TransFlightPlanInfo.class, 0);

				insertIndex = currentNode.getAttrInteger(CODING_KEY_INSERT_INDEX);

				aryWpt = (ArrayList<ArrayList<TransWayPointInfo>>) UseXmlNode.makeSubstanceOfXmlArray(currentNode, 
						new ArrayList<String>(Arrays.asList(CODING_KEY_ARY_WPT, CODING_KEY_ARY_WPT_SUB)), 
						TransWayPointInfo.class, 0);

				aryGrpName = (ArrayList<TransGroupName>) UseXmlNode.makeSubstanceOfXmlArray(currentNode, new ArrayList<String>(Arrays.asList(CODING_KEY_ARY_GRP_NAME)), 
						TransGroupName.class, 0);

				directInfo = (DirectToInfo) UseXmlNode.makeSubstanceOfXml(
						currentNode.getElementFirstChildOfName(DirectToInfo.CODING_KEY_DIRECT_TO_INFO), DirectToInfo.CODING_KEY_DIRECT_TO_INFO, DirectToInfo.class);

				// idを正規化する
				updateFplsWaypointByWaypointArray();
				
				// Success is reported only after every field is replaced and the plans' waypoint
				// references point at objects in the loaded group lists.
				resultSuccess = true;
			}
		}
		
		return resultSuccess;
	}
	
}
