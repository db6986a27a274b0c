/*
 * Formats Dates into several fixed string patterns, parses yyyy/MM/dd strings, shifts dates with
 * Calendar and converts GMT timestamps to the device time zone. Each method builds its own
 * formatter, so no formatter state is shared between calls.
 */
package co.jp.brisarix.library.util;

import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日付に関するユーティリティクラス
 * 主にDateクラスに対しての処理を行う。
 */
public class DateTimeUtil {
	/** 標準の日付文字列の形式*/
	public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss";
	public static final String DATE_PATTERN_YMD = "yyyy/MM/dd";
	/**
	 * Contains no slashes or colons, so the result can be placed inside a file name.
	 */
	private static final String DATE_PATTERN_FILE = "yyyyMMdd_HHmmss";

	/** 日付のみのパターン */
	private static final String DATE_PATTERN_DAY = "yyyyMMdd";

	/** このクラスのタグ */
	private static final String TAG = DateTimeUtil.class.getName();

	/**
	 * 引数の日付を文字列に変換して返す。
	 * @param date　文字列に変換する日付のDateクラス
	 * @return String 変換された日付文字列
	 */
	public static String convertDate2String(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN,java.util.Locale.JAPAN);
		
		return (sdf.format(date));
	}

	/**
	 * ファイル名のフッターに付加する日時を文字列に変換して返す。
	 * @param date　文字列に変換する日付のDateクラス
	 * @return String 変換された日付文字列
	 */
	public static String getFilefooterString(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_FILE, Locale.getDefault());
		
		return (sdf.format(date));
	}

	/**
	 * 引数の日付を文字列に変換して返す。
	 * @param date　文字列に変換する日付のDateクラス
	 * @return String 変換された日付文字列
	 */
	public static String convertDay2String(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_DAY, Locale.getDefault());
		
		return (sdf.format(date));
	}

    /**
     * 引数の日付を文字列からDateへ変換して返す。
     * @param date　文字列(yyyy/MM/dd)
     * @return Date 変換された日付のDateクラス
     */
    public static Date convertString2DateYMD(String date) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN_YMD, Locale.getDefault());
        // Only the leading yyyy/MM/dd part must match; a malformed string throws ParseException to
        // the caller.
        return (sdf.parse(date));
    }
	
	public static String getDateByDateFormat(Context context, String monthDay, String time) throws ParseException{
		// monthDay must be in the Japanese MEDIUM date style. It is re-rendered in the device's
		// short date format taken from context. time must not be null and is appended after a
		// space only when non-empty.
		Date date = DateFormat.getDateInstance(DateFormat.MEDIUM,Locale.JAPAN).parse(monthDay);
		java.text.DateFormat localDateFormat = android.text.format.DateFormat.getDateFormat(context);

		StringBuilder sb = new StringBuilder();
		
		sb.append(localDateFormat.format(date));
		
		if(time.length() > 0){
		    sb.append(" ");
		    sb.append(time);
		}
		
		return sb.toString();
	}
	
	/**
	 * 現在の時間を取得します。
	 * @return Dateクラス
	 */
	public static Date getNow(){

		 return new Date();

	}

	/*
	* iDateの日時に対して、 field に add を加算した後の日時を算出する。
	* @param iDate ベースとなる日時
	* @param field 加算単位（定義は Calendar クラスを参照）
	* @param add　加算値
	* @return field に add を加算した後の日時
	*/
	public static Date addDate(Date iDate, int field, int add){

		// Calendar.add carries overflow into larger fields, e.g. adding 1 with Calendar.MONTH to
		// January 31 gives the last day of February.
		Calendar cal = Calendar.getInstance();
		cal.setTime(iDate);
		cal.add(field, add);
		Date oDate = cal.getTime();

		return oDate;
	}

	
	public static String createGMT2DefaultTimezoneDateString(String gmtDateStr){
        SimpleDateFormat sdf_GMT = new SimpleDateFormat(DATE_PATTERN,java.util.Locale.JAPAN);
        SimpleDateFormat sdf_default = new SimpleDateFormat(DATE_PATTERN,java.util.Locale.JAPAN);
        
        String returnDateStr = "";
        try {
        
            // An input of exactly 11 characters, a date plus one space with no time, yields an
            // empty string without parsing.
            if(gmtDateStr.length() == "YYYY/MM/DD ".length()){
                return "";
            }
        
        	// Only the parser is set to GMT; the formatter keeps the default zone, so on a GMT+9
        	// device 15:00:00 becomes 00:00:00 of the next day.
        	sdf_GMT.setTimeZone(TimeZone.getTimeZone("GMT")); 
            Date iDate = sdf_GMT.parse(gmtDateStr);
        	returnDateStr = sdf_default.format(iDate);

        } catch (Exception ex) {
        	// On any failure, including a null or unparsable input, the error is logged and the
        	// empty string is returned.
        	CommonLogging.logger( CommonLogging.LOG_LEVEL_ERROR,TAG,"An exception occured in createGMT2DefaultTimezoneDateString()!");
        	CommonLogging.logger(ex);
        }
        
        return returnDateStr;
	}
}
