/*
 * Holds one flight plan record (route number, name, waypoints, approach angles) and moves it
 * between memory, a radio device reached over CIV commands, and an XML tree. A caller sets RootNo
 * and Kind first; setCommands then encodes only the payload that Kind selects, and getCommands
 * asks the device for that same part and writes the reply back into the fields. The waypoint
 * editing methods keep AngleArray the same length as WptArray by padding with the invalid-angle
 * marker, so each waypoint at index n pairs with the angle at index n. The XML methods and clone
 * copy WptArray, AngleArray and the scalar fields.
 */
package co.jp.brisarix.rsavi1i.command.civ;

import co.jp.brisarix.library.command.civ.AbstractCommandBase;
import co.jp.brisarix.library.constant.CommonConstant;
import co.jp.brisarix.library.util.BinaryUtil;
import co.jp.brisarix.library.util.CommandUtil;
import co.jp.brisarix.library.util.CommonLogging;
import co.jp.brisarix.library.util.StringUtil;
import co.jp.brisarix.library.xml.UseXmlNode;
import co.jp.brisarix.library.xml.UseXmlSaveLoadInterface;
import co.jp.brisarix.rsavi1i.RSAVI1ADefine;
import co.jp.brisarix.rsavi1i.util.RSAVI1ICommandUtil;
import co.jp.brisarix.rsavi1i.xml.ReadFplManCore;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class TransFlightPlanInfo extends AbstractCommandBase implements UseXmlSaveLoadInterface , Cloneable{

	private static final String TAG = "TransFlightPlanInfo";

	/**
	 * Sent and received as a single byte, so only the low 8 bits reach the device.
	 */
	public short RootNo;
	public String FlightName;   // 12 bytes
	public int WaypointCh;	    // ch 0-300
	public int Angle;		    // 0-359
	/**
	 * Selects which part of the plan a set or get exchange carries; any value other than 0, 1 or 2
	 * makes a set send only the route and kind bytes.
	 */
	public short Kind;		    // 0: FlightName, 1: Waypoint, 2: Angle
	public short GroupNo;		// 0-15
	public ArrayList<TransWayPointInfo> WptArray;		// Wpt 0-49
	public ArrayList<Integer> AngleArray;			    // Angle 0-49
	/**
	 * Filled only by getTransFlightPlan for Kind 1, holding each raw 16-bit waypoint word as
	 * received; it is not written to or read from XML.
	 */
	public ArrayList<Integer> WorkWptNoArray;			// WorkWptNo 0-

	/**
	 * The set and get commands differ only in their last byte; replies to a set are compared whole
	 * against the set id followed by a status byte, 0x00 for accepted and 0x01 for refused.
	 */
	private static final byte[] commandIdSet = { (byte) 0x1a, (byte) 0xe8, (byte) 0x03, (byte) 0x12 };
	private static final byte[] commandIdGet = { (byte) 0x1a, (byte) 0xe8, (byte) 0x03, (byte) 0x22 };

	// 固定値のコマンド
	private static final byte[] commandSuccess = { (byte) 0x1a, (byte) 0xe8,
		(byte) 0x03, (byte) 0x12, (byte) 0x00 };
	private static final byte[] commandFairuer = { (byte) 0x1a, (byte) 0xe8,
		(byte) 0x03, (byte) 0x12, (byte) 0x01 };

	/**
	 * コーディングキー(自身)
	 */
	private static final String CODING_KEY_TRANS_FLIGHT_PLAN_INFO = "fplInfo";
	private static final String CODING_KEY_ROOT_NO = "rootNo";
	private static final String CODING_KEY_FLIGHT_NAME = "flightName";
	private static final String CODING_KEY_WAYPOINT_CH = "wptCh";
	private static final String CODING_KEY_ANGLE = "angle";
	private static final String CODING_KEY_KIND = "kind";
	private static final String CODING_KEY_GROUP_NO = "grpNo";

	/**
	 * コーディングキー(子供)
	 */
	private static final String CODING_KEY_WPT_ARRAY = "wptAry";
	private static final String CODING_KEY_ANGLE_ARRAY = "angAry";

	/**
	 * Elapsed milliseconds of the last successful set or get; a failed or timed-out call leaves
	 * the previous value in place.
	 */
	private long ptime;

	/**
	 * The arguments override the defaults from setInitialValue, so a new instance starts with
	 * RootNo 0, WaypointCh 0 and Angle 0, while GroupNo stays 1.
	 */
	public TransFlightPlanInfo() {
		initWithValue((short)0,(short)0,(short)0);
	}

	private void initWithValue(short rootNo, short WptCh, short angle) {
		setInitialValue();
		RootNo = rootNo;
		WaypointCh = WptCh;
		Angle = angle;
	}

	private void setInitialValue() {
		RootNo = 1;
		FlightName = null;
		WaypointCh = 1;
		Angle = 0;
		Kind = 0;
		GroupNo = 1;
		WptArray = new ArrayList<TransWayPointInfo>();
		AngleArray = new ArrayList<Integer>();
		WorkWptNoArray = new ArrayList<Integer>();
	}

	public void setRootNo(short RootNo) {
		if (this.RootNo != RootNo) {
			this.RootNo = RootNo;
		}
	}

	/**
	 * Keeps the existing list object and copies the element references into it, so the waypoint
	 * objects are shared with the caller's list.
	 */
	public void setWptArray(ArrayList<TransWayPointInfo> WptArray) {
		this.WptArray.clear();
		for (int i = 0; i < WptArray.size(); i++){
			this.WptArray.add(WptArray.get(i));
		}
	}

	public void setAngleArray(ArrayList<Integer> AngleArray) {
		this.AngleArray.clear();
		for (int i = 0; i < AngleArray.size(); i++){
			this.AngleArray.add(AngleArray.get(i));
		}
	}

	/**
	 * Converts each element with intValue, so a fractional value such as 3.7 is stored as 3.
	 */
	public void setWorkWptNoArray(ArrayList<Number> workWptNoArray) {
		WorkWptNoArray.clear();
		for (int i = 0; i < workWptNoArray.size(); i++){
			WorkWptNoArray.add(workWptNoArray.get(i).intValue());
		}
	}

	public void setKind(short Kind) {
		if (this.Kind != Kind) {
			this.Kind = Kind;
		}
	}

	public void setFlightName(String FlightName) {
		if (this.FlightName != FlightName) {
			this.FlightName = FlightName;
		}
	}

	public long getptime() {
		return ptime;
	}

	/**
	 * Wraps the send in a timer and maps its result to 1, 0 or CMD_RET_TIMEOUT; getCommands below
	 * does the same for the read.
	 */
	@Override
	public int setCommands() {
		int i = 0;
		// 時間測定開始
		long start = System.currentTimeMillis();
		int returnVal = setTransFlightPlanInfo();
		if(returnVal == 0) {
			CommonLogging.logger(0, TAG, "Flight planの送信に失敗しました。");
		} else if (returnVal == CMD_RET_TIMEOUT) {
			CommonLogging.logger(0, TAG, "Flight planの送信に失敗しました。");
			i = CMD_RET_TIMEOUT;
		} else {
			// 時間測定
			long end = System.currentTimeMillis();
			ptime = end - start;
			i = 1;
		}
		return i;
	}


	public int getCommands() {
		int i = 0;
		// 時間測定開始
		long start = System.currentTimeMillis();
		int returnVal = getTransFlightPlan();
		if(returnVal == 0) {
			CommonLogging.logger(0, TAG, "Flight planの取得に失敗しました。");
		} else if (returnVal == CMD_RET_TIMEOUT) {
			CommonLogging.logger(0, TAG, "Flight planの取得に失敗しました。");
			i = CMD_RET_TIMEOUT;
		} else {
			// 時間測定
			long end = System.currentTimeMillis();
			ptime = end - start;
			i = 1;
		}
		return i;
	}

	/**
	 * TransFlightPlanコマンド Setters
	 *
	 * @return 成功:1、失敗:0、タイムアウト:999999
	 */
	protected int setTransFlightPlanInfo() {
		// Single-element array used as an out parameter that sendCIVCommand fills with its
		// transport status.
		int[] sendCIVResult = {-1};
		int i = 0;

		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// ByteArrayOutputStream.write(int) keeps only the low byte; the payload always starts
			// with route byte then kind byte.
			stream.write(RootNo);
			stream.write(Kind);

			if ( Kind == 0 ) {
				if ( FlightName == null ) {
					FlightName = "";
				}
				// Pads the name on the right to at least 12 characters and appends a colon; "ABC"
				// becomes "ABC" plus nine spaces plus ":", 13 bytes. Names longer than 12 are not
				// cut.
				byte[] byteName = String.format("%1$-12s:", FlightName).getBytes("UTF-8");
				stream.write(byteName, 0, byteName.length);
			} else if ( Kind == 1) {
				// Range checks here apply to this object's WaypointCh and GroupNo fields, not to
				// the values of each waypoint being sent.
				if (WaypointCh > RSAVI1ADefine.N_WAYPOINT_MAX_NUM || WaypointCh < 0) {
					CommonLogging.logger(0, TAG, "CHが不正値。");
					return 0;
				}
				if (GroupNo > RSAVI1ADefine.N_GROUP_MAX_NUM || GroupNo < 0) {
					CommonLogging.logger(0, TAG, "GroupNoが不正値。");
					return 0;
				}
				for (int i1 = 0; i1 < WptArray.size(); i1++) {
					TransWayPointInfo wpt = WptArray.get(i1);
					// Each waypoint becomes two bytes with the group in the top four bits; GroupNo
					// 2 and ChNo 300 give 2*16 + 1 = 0x21 and 300 % 256 = 0x2C.
					byte[] wptCH = { (byte)(wpt.GroupNo * 16 + wpt.ChNo / 256), (byte)(wpt.ChNo % 256) };
					stream.write(wptCH, 0, wptCH.length);
				}
			} else if ( Kind == 2 ) {
				// Only the single Angle field is range-checked; the list entries, including
				// invalid-angle markers, are sent as they are.
				if (Angle > RSAVI1ADefine.N_MAX_VAL_ANGLE) {
					CommonLogging.logger(0, TAG, "進入角が不正値。");
					return 0;
				}
				// Each angle is written big-endian in two bytes, so 359 becomes 0x01 0x67.
				for (int i1 = 1; i1 <= AngleArray.size(); i1++) {
					byte[] angle = {(byte)(AngleArray.get(i1-1) / 256), (byte)(AngleArray.get(i1-1) % 256)};
					stream.write(angle, 0, angle.length);
				}
			}

			// Adds the checksum and escaping for the set command id; a null result aborts with 0
			// before anything is sent.
			byte[] escapeData = RSAVI1ICommandUtil.calcChkSumAndEscapeData(stream.toByteArray(), commandIdSet, commandIdSet.length);
			if (escapeData == null) {
				CommonLogging.logger(0, TAG, "CIV拡張失敗");
				return 0;
			}

			byte[] returnByte = CommandUtil.sendCIVCommand(null, commandIdSet, escapeData, sendCIVResult, true);
			if(returnByte == null) {
				CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80312:FlightPlan書込み)");
				CommonLogging.logger(0, "returnByte:", "null");
				// A null reply counts as a timeout only when the transport status is one of the
				// two timeout codes; any other status gives 0.
				i = (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response})
						|| Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted}))
						? CMD_RET_TIMEOUT : 0;
			// 正常にデータを受信
			} else {
				// Only an exact byte-for-byte match with the success reply gives 1; the refusal
				// reply and any other reply give 0.
				if(Arrays.equals(returnByte, commandSuccess)) {
					i = 1;
				} else if (Arrays.equals(returnByte, commandFairuer)) {
					i = 0;
				} else {
					CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80312:FlightPlan書込み)");
					CommonLogging.logger(0, "returnByte:", BinaryUtil.byteArray162String(returnByte));
					i = 0;
				}
			}
		} catch (Exception e) {
			// Any exception is logged and the method returns the current i, which is still 0
			// unless a reply was already classified.
			CommonLogging.logger(e);
		}
		return i;
	}

	/**
	 * TransFlightPlanコマンド Getters
	 *
	 * @return 成功:1、失敗:0、タイムアウト:999999
	 */
	protected int getTransFlightPlan() {
		int[] sendCIVResult = {-1};
		// The read request carries only the low bytes of RootNo and Kind; the reply's kind byte
		// replaces Kind below.
		byte[] data = {(byte)RootNo, (byte)Kind};
		int i = 0;

		byte[] returnByte = CommandUtil.sendCIVCommand(null, commandIdGet, data, sendCIVResult, true);
		if(returnByte == null) {
			CommonLogging.logger(0, TAG, "不正なコマンド応答です(1AE80322:FlightPlan読込)");
			CommonLogging.logger(0, "returnByte:", "null");
			i = (Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_no_response})
						|| Arrays.equals(sendCIVResult, new int[]{CommonConstant.sendCIVResult_timeout_not_accepted}))
						? CMD_RET_TIMEOUT : 0;
		} else {
			// Reply offsets below are counted in the checked and unescaped data, with the route
			// number at offset 4, the kind at 5 and the payload from 6.
			byte[] revertData = RSAVI1ICommandUtil.checkAndReverseReceiveData(returnByte);
			// 正常にデータを受信
			if (revertData != null && revertData.length > 0) {
				int revertDataSize = revertData.length;
				if (revertDataSize <= 1) {
					return 0;
				}

				// A route byte of 0xFF means the device holds no plan; the method then returns 0
				// and leaves the other fields unchanged.
				RootNo = RSAVI1ICommandUtil.getUint8OfBuff(revertData, 4);
				if(RootNo ==  0xFF) {	// まだflight planのデータを持っていない
					i = 0;
				} else {
					Kind = RSAVI1ICommandUtil.getUint8OfBuff(revertData, 5);

					if ( Kind == 0 ) {
						// The name needs 6 header bytes plus 12 name bytes; it is decoded with the
						// platform default charset and trailing padding removed.
						if (revertDataSize < 18) {
							return 0;
						}
						ByteArrayOutputStream returnStream = new ByteArrayOutputStream();
						returnStream.write(revertData, 6, 12);
						String fplName = returnStream.toString();
						FlightName = StringUtil.rtrim(fplName);
					} else if ( Kind == 1) {
						// Entries are counted in whole two-byte words, so an odd trailing byte is
						// ignored: a size of 11 gives (11 - 6) / 2 = 2 words, read from offsets 6
						// and 8.
						int wptNum = (revertDataSize - 6) / 2;
						if (revertDataSize < (6 + wptNum * 2)) {
							return 0;
						}
						// The words are stored undecoded, with group and channel still packed
						// together as the set path encodes them.
						WorkWptNoArray.clear();
						int i1 = 6;
						for(int num = 0; num < wptNum; num++) {
							int wptNo = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData, i1);
							WorkWptNoArray.add(wptNo);
							i1 += 2;
						}
					} else if ( Kind == 2 ) {
						AngleArray.clear();
						int angleNum = (revertDataSize - 6) / 2;
						if (revertDataSize < (6 + angleNum * 2)) {
							return 0;
						}
						int i1 = 6;
						for(int num = 0; num < angleNum; num++) {
							int angle = RSAVI1ICommandUtil.getUint16BigEndianOfBuff(revertData, i1);
							AngleArray.add(angle);
							i1 += 2;
						}
					}
					i = 1;
				}
			}
		}

		return i;
	}

	/**
	 * FlightPlan がエンプティーか
	 *
	 * @return boolean
	 */
	public boolean isEmptyFpl() {
		// A plan counts as non-empty only when it has both a non-empty name and at least one
		// waypoint; a named plan with no waypoints is still empty.
		boolean result = true;
		if ( ( this.FlightName != null ) && ( this.FlightName.length() > 0 ) ) {
			if ( ( this.WptArray != null ) && ( this.WptArray.size() > 0 ) ) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * FlightPlanにWayPointを追加
	 *
	 * @param wpt
	 * @return boolean
	 */
	public boolean appendWpt(TransWayPointInfo wpt) {
		boolean result = true;
		// Refuses once N_FLIGHTPLAN_WPT_MAX_NUM waypoints exist; after adding, pads AngleArray
		// with invalid markers up to the waypoint count but never shortens it.
		if ( this.WptArray.size() >= RSAVI1ADefine.N_FLIGHTPLAN_WPT_MAX_NUM ) {
			result = false;
		} else {
			this.WptArray.add(wpt);
			int wptMax = this.WptArray.size();
			int angleNum = this.AngleArray.size();
			if ( wptMax > angleNum ) {
				if ( AngleArray == null ) {
					AngleArray = new ArrayList<Integer>();
				}
				for ( int i = angleNum; i < wptMax; i++ ) {
					AngleArray.add( createInvalidAngleOne() );
				}
			}
		}
		return result;
	}

	/**
	 * AngleArrayを指定のAngle数にする
	 *
	 * @param needAngleNum
	 * @return boolean
	 */
	public boolean createAngleToNum(int needAngleNum) {
		boolean result = true;
    	if ( AngleArray == null ) {
    		AngleArray = new ArrayList<Integer>();
    	}
    	int i = 0;
    	int angleMax = 0;
    	angleMax = AngleArray.size();
    	// First grows the list with invalid markers until it holds needAngleNum entries, then
    	// trims from the end; a list of 5 with a target of 3 loses its last two entries.
    	for ( i = angleMax; i < needAngleNum; i++ ) {
    		AngleArray.add( createInvalidAngleOne() );
    	}
    	angleMax = AngleArray.size();
    	if ( angleMax > needAngleNum ) {
    		for ( i = needAngleNum; i < angleMax; i++ ) {
    			AngleArray.remove(AngleArray.size()-1);
    		}
    	}
    	// The result is always true; callers detect a mismatch by comparing sizes afterwards.
    	return result;
	}

	/**
	 * AngleArrayを現在のWaypointsの数(数を合わせる）
	 * 不足分AngleArrayは無効値追加、多ければ無効値を削除
	 * setAnglesToCurrntWptNum
	 *
	 * @return boolean
	 */
	public boolean createAngleToCurrntWptNum() {
		int wptCnt = this.WptArray.size();
		boolean result = createAngleToNum( wptCnt );
    	return result;
	}

	/**
	 * 指定位置に新しいWaypointを挿入
	 * insertWptOfIndex
	 *
	 * @param wptIndex
	 * @param wpt
	 * @return boolean
	 */
	public boolean insertWptOfIndex(int wptIndex, TransWayPointInfo wpt) {
		boolean result = false;
		int wptCnt = this.WptArray.size();
		if ( wptCnt <= 0 ) {
			CommonLogging.logger(0, TAG, "insertWptOfIndex:ofWpt: no wptArray");
			return result;
		}
		// Insertion is allowed only before an existing waypoint, so appending at the end must go
		// through addWpt or appendWpt.
		if ( wptCnt <= wptIndex ) {	// wptIndex is 0 base
			CommonLogging.logger(0, TAG, "insertWptOfIndex:ofWpt: not enough wptAry");
			return result;
		}
		// Aligns the angle count with the waypoint count first, so the inserted angle lands at the
		// same index as the inserted waypoint.
		createAngleToCurrntWptNum();
		int angleCnt = this.AngleArray.size();
		if ( angleCnt != wptCnt ) {
			CommonLogging.logger(0, TAG, "insertWptOfIndex:ofWpt: WptArray and AngleArray count not equal");
			return result;
		}
		// Later entries shift right together; with three waypoints and index 1, the new pair sits
		// at 1 and the old pairs at 1 and 2 move to 2 and 3.
		this.WptArray.add(wptIndex, wpt);
		this.AngleArray.add(wptIndex, createInvalidAngleOne() );
		result = true;
		return result;
	}

	/**
	 * 指定位置のWaypointとAngleを削除します
	 * removeWptOfIndex
	 *
	 * @param wptIndex
	 * @return boolean
	 */
	public boolean removeWptOfIndex(int wptIndex) {
		boolean result = false;
		int wptCnt = this.WptArray.size();
		if ( wptCnt <= 0 ) {
			CommonLogging.logger(0, TAG, "removeWptOfIndex: no wptAry");
			return result;
		}
		if ( wptCnt <= wptIndex ) {	// wptIndex is 0 base
			CommonLogging.logger(0, TAG, "removeWptOfIndex: not enough wptAry");
			return result;
		}
		// Aligns the lists before removing so that removing the same index from both drops one
		// matching waypoint and angle pair.
		createAngleToCurrntWptNum();
		int angleCnt = this.AngleArray.size();
		if ( angleCnt != wptCnt ) {
			CommonLogging.logger(0, TAG, "removeWptOfIndex: WptArray and AngleArray count not equal");
			return result;
		}
		this.WptArray.remove(wptIndex);
		this.AngleArray.remove(wptIndex);
		result = true;
		return result;
	}

	/**
	 * Waypointを追加します
	 * addWpt
	 *
	 * @param wpt
	 * @return boolean
	 */
	public boolean addWpt(TransWayPointInfo wpt) {
		boolean result = false;
		// Unlike appendWpt there is no limit on the number of waypoints; the new waypoint is
		// always paired with an invalid angle.
		createAngleToCurrntWptNum();
		int wptCnt = this.WptArray.size();
		int angleCnt = this.AngleArray.size();
		if ( wptCnt != angleCnt ) {
			return result;
		}
		this.WptArray.add(wpt);
		this.AngleArray.add(RSAVI1ADefine.N_INVALID_ANGLE_VALUE);	// invalid angle
		result = true;
		return result;
	}

	/**
	 * 無効の角度を作る
	 *
	 * @return Integer
	 */
	private Integer createInvalidAngleOne() {
		// N_INVALID_ANGLE_VALUE lies outside 0-359 and serves as the invalid-angle marker, matching
		// addWpt.
		return RSAVI1ADefine.N_INVALID_ANGLE_VALUE;
	}

	/**
	 * 自身の要素を作成して親ノードに追加します<br/>
	 *
	 * @param parentNode
	 * @return 成功/失敗
	 */
	@Override
	public boolean saveToXml(UseXmlNode parentNode) {
		boolean result = false;

		if(parentNode == null) {
			return result;
		}

		// Every attribute and child result is combined with &=, so one failed write makes the
		// result false, yet the node is still attached to the parent.
		result = true;

		// 自身の要素作成
		UseXmlNode myNode = new UseXmlNode();
		myNode.name = CODING_KEY_TRANS_FLIGHT_PLAN_INFO;

		// 必須属性を設定
		// ルートNO
		result &= myNode.setAttrShort(CODING_KEY_ROOT_NO, this.RootNo);
		// フライト名
		result &= myNode.setAttrStr(CODING_KEY_FLIGHT_NAME, this.FlightName);
		// ウェイポイントチャンネル
		result &= myNode.setAttrInteger(CODING_KEY_WAYPOINT_CH, this.WaypointCh);
		// 角度
		result &= myNode.setAttrInteger(CODING_KEY_ANGLE, this.Angle);

		// 任意属性を設定
		// 種別
		result &= myNode.setAttrShort(CODING_KEY_KIND, this.Kind);
		// グループNO
		result &= myNode.setAttrShort(CODING_KEY_GROUP_NO, this.GroupNo);

		ArrayList<String> myNames;

		// Each list is written under its own child name, which loadFromXml uses to find it again.
		myNames = new ArrayList<String>(Arrays.asList(CODING_KEY_WPT_ARRAY));
		result &= UseXmlNode.appendArrayToParent(myNode, myNames, this.WptArray);

		myNames = new ArrayList<String>(Arrays.asList(CODING_KEY_ANGLE_ARRAY));
		result &= UseXmlNode.appendArrayToParent(myNode, myNames, this.AngleArray);

		// 親に自身の要素をぶら下げる
		parentNode.prepareChilds().add(myNode);

		return result;
	}

	/**
	 * ノードから自身のデータを読み込みます<br/>
	 *
	 * @param currentNode
	 * @return 成功/失敗
	 */
	@Override
	public boolean loadFromXml(UseXmlNode currentNode) {
		boolean result = false;

		// NULLガード
		if(	(currentNode == null) ||
			(currentNode.name == null) ||
			(!currentNode.name.equals(CODING_KEY_TRANS_FLIGHT_PLAN_INFO))) {
			return result;
		}

		// Once the node name matches, the method always returns true; attribute and list values
		// come from whatever the node holds.
		result = true;

		ReadFplManCore.getCurrentDataVersion();

		// 変数にデータを取得する
		// 必須属性を取得
		// ルートNO
		this.RootNo = currentNode.getAttrShort(CODING_KEY_ROOT_NO);
		// フライト名
		this.FlightName = currentNode.getAttrStr(CODING_KEY_FLIGHT_NAME);
		// ウェイポイントチャンネル
		this.WaypointCh = currentNode.getAttrInteger(CODING_KEY_WAYPOINT_CH);
		// 角度
		this.Angle = currentNode.getAttrInteger(CODING_KEY_ANGLE);

		// 任意属性を取得
		// 種別
		this.Kind = currentNode.getAttrShort(CODING_KEY_KIND);
		// グループNO
		this.GroupNo = currentNode.getAttrShort(CODING_KEY_GROUP_NO);

		// Both lists are replaced by the lists that makeSubstanceOfXmlArray returns, so list
		// objects held from before the load are no longer this object's lists.
		this.WptArray = (ArrayList<TransWayPointInfo>)UseXmlNode.makeSubstanceOfXmlArray(
				currentNode,
				new ArrayList<>(Arrays.asList(CODING_KEY_WPT_ARRAY)),
				TransWayPointInfo.class,
				0);

		this.AngleArray = (ArrayList<Integer>)UseXmlNode.makeSubstanceOfXmlArray(
				currentNode,
				new ArrayList<>(Arrays.asList(CODING_KEY_ANGLE_ARRAY)),
				Integer.class,
				0);

		return result;
	}
	@Override
    public TransFlightPlanInfo clone(){
         try{
         	// super.clone copies the fields shallowly, so each list is then given its own copy to
         	// stop the clone and the source from sharing list objects.
         	TransFlightPlanInfo result = (TransFlightPlanInfo)super.clone();
        	// 配列のインスタンス作成
            // WptArray
       		if(this.WptArray != null) {
       			result.WptArray = new ArrayList<>();
            	// 各要素をコピー
       			for(int i = 0; i < this.WptArray.size(); i++){
       				// Only the list is new; the TransWayPointInfo objects are shared with the
       				// source, whereas the Integer lists hold immutable values.
       				result.WptArray.add(WptArray.get(i));
        		}
       		} else {
       			result.WptArray = null;
       		}

       		// AngleArray
       		if(this.AngleArray != null) {
       			result.AngleArray = (ArrayList<Integer>)this.AngleArray.clone();
       		} else {
       			result.AngleArray = null;
       		}

       		// WorkWptNoArray
       		if(this.WorkWptNoArray != null) {
       			result.WorkWptNoArray = (ArrayList<Integer>)this.WorkWptNoArray.clone();
       		} else {
       			result.WorkWptNoArray = null;
       		}

        	return result;

         } catch(CloneNotSupportedException e){
				CommonLogging.logger(0, TAG, String.format("clone() exeption occured ... %s", e.getMessage()));
         }

       // Reached only after a CloneNotSupportedException has been logged, so callers must handle a
       // null result.
       return null;
    }
}
