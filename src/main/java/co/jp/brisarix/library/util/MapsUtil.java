/*
 * Converts GPS positions between several forms: signed decimal-degree text, degree-minute-second
 * text, packed byte arrays and ASCII DPRS byte strings. It also derives display strings,
 * great-circle distances, Maidenhead locators, screen pixel positions and callsign colours from
 * them. Every method is static and the only fields are constants, so calls need no order. Arrays
 * from latStringToByte and lngStringToByte follow the layout gpsbyte2String reads, and its
 * "deg°min.frac'0" output is the form ConvertDecimalGeoPoint parses back into decimal degrees.
 * Failures are logged through CommonLogging and reported as CommonConstant.ERROR_GPS_POSITION, an
 * empty string, null or a "---" style placeholder.
 */
package co.jp.brisarix.library.util;

import android.graphics.Color;

import co.jp.brisarix.library.constant.CommonConstant;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;

public class MapsUtil {
    public static final int DATA_EMPTY = 2;
    public static final int DATA_NO_HIT = 1;

    private static final String TAG = "co.jp.brisarix.rs_ms1a.util.MapsUtil";
    
    /**
     * Miles per kilometre, used only by convertKiloMeterToMile.
     */
    private static final double KILOMETER_MILE = 0.621371;
    
    /**
     * Kilometres per statute mile; getDistance, convertMileToKiloMeter, convertMeterToMile and
     * convertSpeedUnitDisp all scale by it.
     */
    private static final double MILE_KILOMETER = 1.609344;

	/**
	 * Letters indexed 0 to 25, so getGridLocater can turn a field or subsquare number straight
	 * into a letter; an index outside 0..25 throws and the locator comes back empty.
	 */
	private static final String[] glString = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };
	
	private static final String SYMBOL_NMEA = "NMEA";

	private static final String LAT_DEG_EXP_PTN = "^([+-]?)(\\d{1,2})(\\.\\d{0,6})?$";
	private static final String LNG_DEG_EXP_PTN = "^([+-]?)(\\d{1,3})(\\.\\d{0,6})?$";
    
	/**
	 * Hemisphere flag written as the last byte of the packed arrays: 1 for north and east, 0 for
	 * south and west. gpsbyte2String tests only for the 0 value, so any other final byte reads as
	 * north or east.
	 */
	private static final byte NORTH_BYTE = 0x01;
	private static final byte SOUTH_BYTE = 0x00;
	private static final byte EAST_BYTE = 0x01;
	private static final byte WEST_BYTE = 0x00;

	/**
	 * Character-to-channel table for getCallsignColer: A to Z, then 1 to 9 and 0, map to 0, 7, 14
	 * and so on up to 245 in steps of 7. Lookups are case-sensitive, and a character not listed
	 * leaves its channel at 255.
	 */
	private static final String[][] mRBGColorList = {
			{ "A", "0" }, { "B", "7" }, { "C", "14" }, { "D", "21" },
			{ "E", "28" }, { "F", "35" }, { "G", "42" }, { "H", "49" },
			{ "I", "56" }, { "J", "63" }, { "K", "70" }, { "L", "77" },
			{ "M", "84" }, { "N", "91" }, { "O", "98" }, { "P", "105" },
			{ "Q", "112" }, { "R", "119" }, { "S", "126" }, { "T", "133" },
			{ "U", "140" }, { "V", "147" }, { "W", "154" }, { "X", "161" },
			{ "Y", "168" }, { "Z", "175" }, { "1", "182" }, { "2", "189" },
			{ "3", "196" }, { "4", "203" }, { "5", "210" }, { "6", "217" },
			{ "7", "224" }, { "8", "231" }, { "9", "238" }, { "0", "245" } };

    /**
     * Spherical law of cosines: the central angle in degrees times 60*1.1515 gives statute miles,
     * then MILE_KILOMETER converts to kilometres. Returns ERROR_GPS_POSITION if anything throws.
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2){
    	double dist = 0;
        double theta = 0;
        
        // Only the longitude difference enters the formula, and cos is even, so the order of the
        // two longitudes does not change the result.
        theta = lon1 - lon2;
        
        try{
            dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));

            // Rounding can push the sum just past ±1, where acos gives NaN.
            dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
            
            dist = rad2deg(dist);
            
            // Example: (0, 0) to (0, 1) gives a central angle of 1 degree, so 60 * 1.1515 = 69.09
            // miles, and 69.09 * 1.609344 ≈ 111.19 km.
            dist = dist * 60 * 1.1515;
            
            dist = dist * MILE_KILOMETER;
        }catch(Exception e){
        	CommonLogging.logger(0, TAG,"距離計算に失敗しました");
        	CommonLogging.logger(0, TAG, "lat1:"+lat1+" lon1:"+lon1+" lat2:"+lat2+" lon2:"+lon2);
        	CommonLogging.logger(e);
        	return CommonConstant.ERROR_GPS_POSITION;
        }
        return dist;
    }

    private static double rad2deg(double radian){
        return (radian * (180 / Math.PI));
    }

    public static double deg2rad(double degrees){
        return (degrees * (Math.PI / 180.0));
    }
    
    /**
     * Takes "deg°min" followed by N or S and rewrites it as "deg°min'0", adding a leading minus
     * for south. It returns convertGeoPoint's decimal degrees as text, so "35°30S" gives "-35.5".
     * Input without a trailing N or S goes to convertGeoPoint unchanged. The input must be
     * non-empty, because its last character is read first.
     */
    public static String convertLatPoint(String inLat){
    	String dir_lat = inLat;
    	String dir = inLat.substring(inLat.length() - 1);
    	if(dir.equalsIgnoreCase("N")){
    		dir_lat = inLat.substring(0, inLat.length() - 1) + "'0";
    	}
    	if(dir.equalsIgnoreCase("S")){
    		dir_lat = "-" + inLat.substring(0, inLat.length() - 1) + "'0";
    	}
    	
    	double lat = convertGeoPoint(dir_lat);
    	
    	return String.valueOf(lat);
    }
    
    /**
     * Same handling for longitude with E or W: "139°30W" becomes "-139°30'0" and returns "-139.5".
     */
    public static String convertLonPoint(String inLng){
    	String dir_lng = inLng;
    	String dir = inLng.substring(inLng.length() - 1);
    	if(dir.equalsIgnoreCase("E")){
    		dir_lng = inLng.substring(0, inLng.length() - 1) + "'0";
    	}

    	if(dir.equalsIgnoreCase("W")){
    		dir_lng = "-" + inLng.substring(0, inLng.length() - 1) + "'0";
    	}	
    	double lng = convertGeoPoint(dir_lng);
    	
    	return String.valueOf(lng);
    }
    
    /**
     * Reads "deg°min'sec" into decimal degrees: "35°30'36" gives 35 + 30/60 + 36/3600 = 35.51.
     * "-35°30'36" gives -35.51 because the minute part takes the degree's sign. Null, empty or
     * unparsable input returns ERROR_GPS_POSITION, which lies outside any valid coordinate.
     */
    public static Double convertGeoPoint(String in){
    	try{
			if(in != null && !in.equals("")){
				// A missing ° or ' makes indexOf return -1, so the substring throws and the catch
				// below turns it into ERROR_GPS_POSITION.
				String degree = in.substring(0, in.indexOf("°"));
				String minute = in.substring(in.indexOf("°") + 1, in.indexOf("'"));
				String second = in.substring(in.indexOf("'") + 1, in.length());
				
				// Each part is divided to ten decimals with half-up rounding, so one minute
				// becomes 0.0166666667 degrees before the parts are summed.
				BigDecimal d1 = new BigDecimal(minute).divide(new BigDecimal("60"), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal d2 = new BigDecimal(second).divide(new BigDecimal("3600"), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal b1 = d1.add(d2);
				BigDecimal result = b1.setScale(10,BigDecimal.ROUND_HALF_UP);         
				
				double a = Double.parseDouble(degree);
				double b = Double.parseDouble(result.toString());
				
				// The sign is read from the text, so "-0°30'0" stays negative.
				if(!degree.trim().startsWith("-")){
					return a + b;
				}else{
					return a + (-1 * b);
				}
			}else{
				return CommonConstant.ERROR_GPS_POSITION;
			}
		}catch(Exception e){
			CommonLogging.logger(0, TAG,"緯度経度の変換に失敗しました");
			CommonLogging.logger(0, TAG,in);
			CommonLogging.logger(e);
			return CommonConstant.ERROR_GPS_POSITION;
		}
    }

	/**
	 * Turns a 5-byte latitude or 6-byte longitude array into "deg°mm.ffff'0" text, using the text
	 * BinaryUtil.byteArrayHexToString gives for each byte range as decimal digits. The array must
	 * be non-empty, because its first byte is compared with CommonConstant.GPS_POSITION_OFF before
	 * anything else, and a match returns "".
	 */
	public static String gpsbyte2String( byte[] ibyte ) {
		StringBuilder oStr = new StringBuilder();

		
		if( ibyte[0] == CommonConstant.GPS_POSITION_OFF[0] ) {
			return "";
		} else {
			try{
				// The hex text of the whole array, hemisphere byte included, must parse as a
				// number; otherwise the array is logged and "" is returned.
				Double.parseDouble(BinaryUtil.byteArrayHexToString(ibyte));
			}catch(Exception e){
				CommonLogging.logger(0, TAG, "緯度経度のバイト配列が不正です");
				CommonLogging.logger(0, "ibyte:", BinaryUtil.byteArray162String(ibyte));
				CommonLogging.logger(e);
				return "";
			}
			// Latitude layout: byte 0 is degrees, byte 1 whole minutes, bytes 2 and 3 four
			// minute-fraction digits, and byte 4 the hemisphere. If those ranges read 35, 30 and
			// 1234 and the last byte is SOUTH_BYTE, the result is "-35°30.1234'0". parseInt drops
			// a leading zero in the degree, and seconds are always written as 0.
			if( ibyte.length == 5 ) {
				
				if( ibyte[4] == SOUTH_BYTE ) oStr.append("-");
				oStr.append( Integer.parseInt(BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,0,1 ) )) );
				oStr.append( "°" );
				oStr.append( BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,1,2 ) ) );
				oStr.append( "." );
				oStr.append( BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,2,4 ) ) );
				oStr.append( "'" );
				oStr.append( 0 );

			} else if( ibyte.length == 6 ) {
				// Longitude layout: bytes 0 and 1 hold a four-digit degree, so text "0139" becomes
				// 139. The same minute bytes follow, with the hemisphere at index 5.
				if( ibyte[5] == WEST_BYTE ) oStr.append("-");
				oStr.append( Integer.parseInt(BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,0,2 ) )) );
				oStr.append( "°" );
				oStr.append( BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,2,3 ) ) );
				oStr.append( "." );
				oStr.append( BinaryUtil.byteArrayHexToString( Arrays.copyOfRange( ibyte,3,5 ) ) );
				oStr.append( "'" );
				oStr.append( 0 );
			} else{
				// Any other length is logged and yields "".
				CommonLogging.logger(0, TAG, "緯度経度のバイト配列が不正です");
				CommonLogging.logger(0, "ibyte:", BinaryUtil.byteArray162String(ibyte));
				return "";
			}
		}
		return oStr.toString();
	}



	/**
	 * Formats signed decimal-degree text as a latitude display string followed by N or S. Opt 0
	 * gives degrees, minutes and rounded seconds; opt 1 gives degrees and minutes truncated to two
	 * decimals. Empty input returns the zero string for opt 0 or 1, unparsable text returns the
	 * opt 0 zero string, and valid input with any other opt returns "".
	 */
	public static String convertLatPointDisp(String in, int opt) {
		String ret = "";
		String sign = "";
		String string_degree = "";
		String work = "";
		int index;

		if (in.length() <= 0) {
			switch (opt) {
			case 0:
				return "000°00'00\"";
			case 1:
				return "000°00.00'";
			}
		}

		// A leading '+' means north and '-' means south, and either is stripped; with no sign the
		// text is used whole and N is chosen at output.
		char sgn = in.charAt(0);
		if (sgn == '+') {
			sign = "N";
		} else if (sgn == '-') {
			sign = "S";
		}

		if (sign.equals("N") || sign.equals("S")) {
			work = in.substring(1, in.length());
		} else {
			work = in;
		}
		try {
			Double.parseDouble(work);
		} catch (NumberFormatException e) {
			return "000°00'00\"";
		}
		// The text must contain '.', since an index of -1 would make the next substring throw;
		// latStringToByteDprs appends ".0" to whole degrees for this reason.
		index = work.indexOf(".");
		string_degree = work.substring(0, index);
		// Degrees shorter than three characters get two leading spaces, so "35" becomes "  35" and
		// "5" becomes "  5"; the DPRS encoders strip them again.
		if (string_degree.length() < 3) {
			string_degree = "  " + string_degree;
		}
		// Example "+35.515625": the fraction 0.515625 times 60 is 30.9375 minutes. The whole part
		// 30 goes to minute, big3 keeps 0.9375, and 0.9375 * 60 = 56.25 seconds. Opt 0 then gives
		// "  35°30'56\"N", and opt 1 adds 30 + 0.9375 and truncates to "  35°30.93'N".
		Double double1 = Double.parseDouble("0."
				+ work.substring(index + 1, work.length()));
		double1 = double1 * 60;
		String tmp = BigDecimal.valueOf(double1).toPlainString();
		index = tmp.indexOf(".");
		Double double2 = Double.parseDouble(tmp.substring(0, index));
		BigDecimal minute = new BigDecimal(double2);
		BigDecimal big1 = new BigDecimal(String.valueOf(double1));
		BigDecimal big2 = new BigDecimal(String.valueOf(double2));
		BigDecimal big3 = big1.subtract(big2);
		Double double3 = Double.valueOf(big3.doubleValue()) * 60;
		BigDecimal big4 = new BigDecimal(String.valueOf(double3));
		BigDecimal dest;
		BigDecimal result;
		
		switch (opt) {
		case 0:
			result = big4.setScale(0, BigDecimal.ROUND_HALF_UP);
			if (sign.equals("")) {
				sign = "N";
			}
			// Locale.JAPAN gives '.' as the decimal separator, and the "00" pattern pads minutes
			// and seconds to two digits, so 5 prints as "05".
			DecimalFormat df = (DecimalFormat) NumberFormat
					.getNumberInstance(Locale.JAPAN);
			df.applyPattern("00");
			ret = string_degree + "°" + df.format(minute) + "'"
					+ df.format(result) + "\"" + sign;
			break;
		case 1:
			dest = minute.add(big3);
			result = dest.setScale(2, BigDecimal.ROUND_DOWN);
			if (sign.equals("")) {
				sign = "N";
			}
			DecimalFormat df1 = (DecimalFormat) NumberFormat
					.getNumberInstance(Locale.JAPAN);
			df1.applyPattern("00.00");
			ret = string_degree + "°" + df1.format(result) + "'" + sign;
			break;
		}
		return ret;
	}

	/**
	 * Longitude counterpart of convertLatPointDisp with the same steps: '+' or no sign gives E and
	 * '-' gives W. "+139.515625" with opt 1 gives "139°30.93'E", since a three-digit degree gets
	 * no padding.
	 */
	public static String convertLonPointDisp(String in, int opt) {
		String ret = "";
		String sign = "";
		String string_degree = "";
		String work = "";
		int index;

		if (in.length() <= 0) {
			switch (opt) {
			case 0:
				return "000°00'00\"";
			case 1:
				return "000°00.00'";
			}
		}

		char sgn = in.charAt(0);
		if (sgn == '+') {
			sign = "E";
		} else if (sgn == '-') {
			sign = "W";
		}

		if (sign.equals("E") || sign.equals("W")) {
			work = in.substring(1, in.length());
		} else {
			work = in;
		}
		try {
			Double.parseDouble(work);
		} catch (NumberFormatException e) {
			return "000°00'00\"";
		}
		index = work.indexOf(".");
		string_degree = work.substring(0, index);
		if (string_degree.length() < 3) {
			string_degree = "  " + string_degree;
		}

		Double double1 = Double.parseDouble("0."
				+ work.substring(index + 1, work.length()));
		double1 = double1 * 60;
		String tmp = BigDecimal.valueOf(double1).toPlainString();
		index = tmp.indexOf(".");
		Double double2 = Double.parseDouble(tmp.substring(0, index));
		BigDecimal minute = new BigDecimal(double2);
		BigDecimal big1 = new BigDecimal(String.valueOf(double1));
		BigDecimal big2 = new BigDecimal(String.valueOf(double2));
		BigDecimal big3 = big1.subtract(big2);
		Double double3 = Double.valueOf(big3.doubleValue()) * 60;
		BigDecimal big4 = new BigDecimal(String.valueOf(double3));
		BigDecimal dest;
		BigDecimal result;
		BigDecimal second;
		switch (opt) {
		case 0:
			second = big4.setScale(0, BigDecimal.ROUND_HALF_UP);
			if (sign.equals("")) {
				sign = "E";
			}
			DecimalFormat df = (DecimalFormat) NumberFormat
					.getNumberInstance(Locale.JAPAN);
			df.applyPattern("00");
			ret = string_degree + "°" + df.format(minute) + "'"
					+ df.format(second) + "\"" + sign;
			break;
		case 1:
			dest = minute.add(big3);
			result = dest.setScale(2, BigDecimal.ROUND_DOWN);
			if (sign.equals("")) {
				sign = "E";
			}
			DecimalFormat df1 = (DecimalFormat) NumberFormat
					.getNumberInstance(Locale.JAPAN);
			df1.applyPattern("00.00");
			ret = string_degree + "°" + df1.format(result) + "'" + sign;
			break;
		}
		return ret;
	}

	/**
	 * Builds the ASCII DPRS latitude "DDMM.mmH". The value is formatted with convertLatPointDisp
	 * opt 1, spaces, ° and ' are removed, and a one-digit degree gets a leading zero so the part
	 * before the dot has four digits. "+35.515625" gives "3530.93N" and "-5.5" gives "0530.00S".
	 */
	public static byte[] latStringToByteDprs(String in) {
		String lat = in;
		
		// Whole degrees such as "35" become "35.0", because convertLatPointDisp needs a dot.
		if(in.indexOf(".") == -1) {
			lat = in.concat(".0");
		}
		
		lat = convertLatPointDisp(lat, 1);
		lat = lat.replace(" ", "").replace("°", "").replace("'", "").replace(",", ".");
		
		String[] splitLat = lat.split("\\."); 
		if(splitLat[0].length() <= 3){
			lat = "0" + lat;
		}
		
		CommonLogging.logger(1, "緯度(DPRS):",lat);
		
		return lat.getBytes();
	}
	
	/**
	 * Longitude DPRS form "DDDMM.mmH": the loop pads the part before the dot with zeros up to five
	 * digits. "+9.5" becomes "930.00E" and then "00930.00E", while "+139.515625" gives "13930.93E"
	 * unchanged.
	 */
	public static byte[] lngStringToByteDprs(String in) {
		String lng = in;
		
		if(in.indexOf(".") == -1) {
			lng = in.concat(".0");
		}
		
		lng = convertLonPointDisp(lng, 1);
		lng = lng.replace(" ", "").replace("°", "").replace("'", "").replace(",", ".");
		
		int splitLen = lng.split("\\.")[0].length();
		for(int i = splitLen; i < 5; i++){
			lng = "0" + lng;
		}
	
		CommonLogging.logger(1, "経度(DPRS):",lng);
		
		return lng.getBytes();
	}
	
	/**
	 * Packs signed decimal-degree latitude text into the 5 bytes gpsbyte2String reads: a two-digit
	 * degree, whole minutes, four minute-fraction digits split over two bytes, and the hemisphere
	 * flag. Empty or unparsable input returns null.
	 */
	public static byte[] latStringToByte(String in) {
		String workLat = in;
		if( in.length() == 0 ) {
			return null;
		}
		byte[] direction = {NORTH_BYTE};
		if (in.charAt(0) == '+') {
			workLat = in.substring(1);
		}	
		if (in.charAt(0) == '-') {
			direction[0] = SOUTH_BYTE;
			workLat = in.substring(1);
		}
		try {
			Double.parseDouble(workLat);
		} catch (NumberFormatException e) {
			return null;
		}
		// A value without a fraction gives one split part and 0 minutes. Example "-35.515625": the
		// degree is "35", and 30.9375 minutes are cut to 30.93 and formatted "30.9300". The digit
		// groups are "35", "30", "93" and "00", followed by SOUTH_BYTE.
		String[] splitLat = workLat.split("\\.");
		String degreeStr = String.format("%02d", Integer.parseInt(splitLat[0]));
		Double min = 0.0;
		if (splitLat.length == 2) {
			min = Double.parseDouble("0." + splitLat[1]) * 60;
		}
		// Truncating to two decimals means the last fraction byte is always built from "00".
		BigDecimal minDecimal = new BigDecimal(String.valueOf(min))
				.setScale(2, BigDecimal.ROUND_DOWN);
		DecimalFormat df = new DecimalFormat("00.0000");
		String minDest = df.format(minDecimal);

		ByteBuffer byteBuf = ByteBuffer.allocate(5);
		byteBuf.put(BinaryUtil.convertString2Hex(degreeStr));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(0, 2)));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(3, 5)));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(5, 7)));
		byteBuf.put(direction);

		CommonLogging.logger(1, "緯度:", BinaryUtil.byteArray162String(byteBuf.array()));

		return byteBuf.array();
	}
	
	/**
	 * Longitude counterpart: the degree is zero-padded to four digits and split over two bytes, so
	 * 139 gives "01" and "39". The same three minute groups and EAST_BYTE or WEST_BYTE follow,
	 * making 6 bytes.
	 */
	public static byte[] lngStringToByte(String in) {
		String workLng = in;
		if( in.length() == 0 ) {
			return null;
		}
		byte[] direction = {EAST_BYTE};
		if (in.charAt(0) == '+') {
			workLng = in.substring(1);
		}
		
		if (in.charAt(0) == '-') {
			direction[0] = WEST_BYTE;
			workLng = in.substring(1);
		}
		try {
			Double.parseDouble(workLng);
		} catch (NumberFormatException e) {
			return null;
		}
		String[] splitLng = workLng.split("\\.");
		String degreeStr = String.format("%04d", Integer.parseInt(splitLng[0]));
		Double min = 0.0;
		if (splitLng.length == 2) {
			min = Double.parseDouble("0." + splitLng[1]) * 60;
		}
		BigDecimal minDecimal = new BigDecimal(String.valueOf(min))
				.setScale(2, BigDecimal.ROUND_DOWN);
		DecimalFormat df = new DecimalFormat("00.0000");
		String minDest = df.format(minDecimal);
		ByteBuffer byteBuf = ByteBuffer.allocate(6);
		byteBuf.put(BinaryUtil.convertString2Hex(degreeStr.substring(0, 2)));
		byteBuf.put(BinaryUtil.convertString2Hex(degreeStr.substring(2, 4)));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(0, 2)));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(3, 5)));
		byteBuf.put(BinaryUtil.convertString2Hex(minDest.substring(5, 7)));
		byteBuf.put(direction);

		CommonLogging.logger(1, "経度:", BinaryUtil.byteArray162String(byteBuf.array()));

		return byteBuf.array();
	}

	public static double convertMileToKiloMeter(double miles){
		return miles * MapsUtil.MILE_KILOMETER;
	}

	public static double convertKiloMeterToMile(double kilometers){
		return kilometers * MapsUtil.KILOMETER_MILE;
	}

	/**
	 * Divides by 1609.344 metres per mile, so 1609.344 gives 1.0.
	 */
	public static double convertMeterToMile(double meters){
		return meters / (MapsUtil.MILE_KILOMETER * 1000);
	}

	/**
	 * With opt 1 the value is multiplied by 3.281 and rounded half-up to two decimals, so "100"
	 * gives "328.1" because Double.toString drops the trailing zero. Unparsable text returns
	 * "---", and any other opt returns "0.0".
	 */
	public static String convertHeightUnitDisp(String in, int opt){		
		double result = 0;
		double target = 0.0;
		String ret = "---";
	    
		try{
			target = Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
		if(opt == 1){
			result = new BigDecimal(target * 3.281).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
	    
		ret = Double.toString(result);
	    
		return ret;
	}

	/**
	 * With opt 1 the value is divided by MILE_KILOMETER to one decimal, so 100.0 gives "62.1". Any
	 * other opt returns "0.0" without reading the input.
	 */
	public static String convertSpeedUnitDisp(Double in, int opt){		
		double result = 0.0;
		double target = 0.0;
		if(opt == 1){
			target = in;
			BigDecimal bd = new BigDecimal(target);
			result = bd.divide(new BigDecimal(MapsUtil.MILE_KILOMETER), 1, RoundingMode.HALF_UP).doubleValue();	    
		}
		
		return Double.toString(result);
	}
	
	/**
	 * Opt 1 multiplies by 0.62137 and returns the BigDecimal text, keeping two decimals, so "100"
	 * gives "62.14". Opt 2 multiplies by 0.53996 and goes through a double, so "100" gives "54.0"
	 * rather than "54.00". Other opts give "0.0", and unparsable text gives "----".
	 */
	public static String converSpeedUnitDisp(String in, int opt){		
		double result = 0.0;
		double target = 0.0;
		String ret = "----";
	    
		try{
			target = Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
	    
		switch(opt){
		case 2:
			result = new BigDecimal(0.53995680345572 * target).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			break;
		case 1:
			ret = new BigDecimal(0.62137119223733 * target).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
			return ret;
		default:
			break;
		}
		ret = Double.toString(result);
		return ret;
	}

	/**
	 * Opt 1 applies 1.8 * x + 32 without rounding, so "20" gives "68.0". Other opts give "0.0",
	 * and unparsable text gives "---".
	 */
	public static String convertAtmTempDisp(String in, int opt){
		double result = 0.0;
		String ret = "---";
	    
		try{
			Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
	    
	    switch(opt){
	    case 1:
	    	result = ((1.8 * Double.parseDouble(in)) + 32);
	    	break;
		}
	    
		ret = Double.toString(result);
	    
		return ret;
	}
	/**
	 * Opt 1 rounds the input itself to a whole number, opt 2 scales by 0.75006 to a whole number,
	 * and opt 3 scales by 0.02953 to one decimal. So "1013.25" gives "1013", "760" and "29.9".
	 * Other opts return "0.0", and unparsable text returns "----".
	 */
	public static String convertAtmPressDisp(String in, int opt){
		double result = 0.0;
		double target = 0.0;
		String ret = "----";
	    
		try{
			target = Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
	    
	    switch(opt){
	    case 2:
	    	ret = new BigDecimal(0.75006157584566 * target).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	    	return ret;
	    case 3:
	    	result = new BigDecimal(0.02952998330101 * target).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	    	break;
	    case 1:
	    	ret = new BigDecimal(target).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
	    	return ret;
		}
	    
		ret = Double.toString(result);
	    
		return ret;
	}

	/**
	 * Opt 1 scales by 0.03937 and rounds to two decimals, so "25.4" gives "1.0"; other opts give
	 * "0.0".
	 */
	public static String convertRainFallDisp(String in, int opt){		
		double result = 0.0;
		double target = 0.0;
		String ret = "---";
	    
		try{
			target = Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
		
	    switch(opt){
	    	case 1:
	    		result = new BigDecimal(0.039370078740157 * target).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	    		break;
		}
	    
		ret = Double.toString(result);
	    
		return ret;
	}

	/**
	 * Opt 1 scales by 2.23694 to one decimal through a double, and opt 2 by 1.94384 as BigDecimal
	 * text, so "10" gives "22.4" and "19.4". Other opts give "0.0".
	 */
	public static String convertWindSpeedDisp(String in, int opt){
		double result = 0.0;
		double target = 0.0;
		String ret = "---";
	    
		try{
			target = Double.parseDouble(in);
		}catch(NumberFormatException e){
			return ret;
		}
	    
	    switch(opt){
	    case 1:
	    	result = new BigDecimal(2.2369362920544 * target).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
	    	break;
	    case 2:
		    	ret = new BigDecimal(1.9438444924406 * target).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
	    	return ret;
		}
	    
		ret = Double.toString(result);
	    
		return ret;
	}
	
	/**
	 * Builds a six-character Maidenhead locator. Field letters come from lon/20 and lat/10 after
	 * shifting to 0..360 and 0..180. Square digits come from the first decimal, and subsquare
	 * letters from the remaining decimals times 2.4. Example: lat 35.5, lon 139.5 gives "PM95SM".
	 * Returns "" when either value is ERROR_GPS_POSITION or any step throws.
	 */
	public static String getGridLocater( double lat, double lon ) {
		String gridCode = "";
		try{
			if (lat != CommonConstant.ERROR_GPS_POSITION && lon != CommonConstant.ERROR_GPS_POSITION) {
				BigDecimal latbig = new BigDecimal(lat + "");
				BigDecimal lonbig = new BigDecimal(lon + "");
				// Formatting with Locale.JAPAN guarantees a '.' in the text, which every later
				// indexOf(".") split depends on. The integer part is the field number, and the
				// decimals carry the finer digits.
				String latStr = String.format(Locale.JAPAN, "%.10f",
						latbig.add(new BigDecimal("90")).divide(
								new BigDecimal("10"), 10, BigDecimal.ROUND_HALF_UP));
				String lonStr = String.format(Locale.JAPAN, "%.10f",
						lonbig.add(new BigDecimal("180")).divide(
								new BigDecimal("20"), 10, BigDecimal.ROUND_HALF_UP));
				
				int digitInt1 = Integer.parseInt(lonStr.substring(0,lonStr.indexOf(".")));				
				String digitStr1 = glString[digitInt1];	
				
				int digitInt2 = Integer.parseInt(latStr.substring(0,latStr.indexOf(".")));				
				String digitStr2 = glString[digitInt2];					
				String digitStr3 = lonStr.substring(lonStr.indexOf(".") + 1,
												lonStr.indexOf(".") + 2);
				String digitStr4 = latStr.substring(latStr.indexOf(".") + 1,
						latStr.indexOf(".") + 2);
				String digitStr5 = "";
				// The nine digits after the first decimal are divided by 100000000, giving 0 up to
				// just under 10, and times 2.4 give the subsquare index 0..23. An all-zero
				// remainder takes "A" directly, because a zero BigDecimal at that scale prints in
				// exponent form without a '.', and the substring would throw.
				if(Double.parseDouble(lonStr.substring(lonStr.indexOf(".") + 2))
						== 0){
					digitStr5 = glString[0];
				}else{
					BigDecimal digitBig5 = new BigDecimal(
						lonStr.substring(lonStr.indexOf(".") + 2))
							.divide(new BigDecimal("100000000"),
									10, BigDecimal.ROUND_HALF_UP);
					String tmpdigitStr5 = digitBig5.multiply(
						new BigDecimal("2.4")).toString();
					digitStr5 = glString[Integer.parseInt(tmpdigitStr5
							.substring(0, tmpdigitStr5.indexOf(".")))];
				}
				String digitStr6 = "";
				if(Double.parseDouble(latStr.substring(latStr.indexOf(".") + 2))
						== 0){
					digitStr6 = glString[0];
				}else{
					BigDecimal digitBig6 = new BigDecimal(latStr
							.substring(latStr.indexOf(".") + 2))
							.divide(new BigDecimal("100000000"), 10,
									BigDecimal.ROUND_HALF_UP);
					String tmpdigitStr6 = digitBig6.multiply(
						new BigDecimal("2.4")).toString();
					digitStr6 = glString[Integer.parseInt(tmpdigitStr6
							.substring(0, tmpdigitStr6.indexOf(".")))];
				}
				gridCode = digitStr1+digitStr2+digitStr3+digitStr4
										+digitStr5+digitStr6;	
			}
		}catch(Exception e){
			CommonLogging.logger(0, TAG,"グリッドロケータの変換に失敗しました");
			CommonLogging.logger(0, TAG,"lat:"+lat+ "  lon:"+lon);
			CommonLogging.logger(e);
			gridCode = "";
		}
		return gridCode;
	}

	/**
	 * Returns a LatLng only when the latitude is within -90..90 and the longitude within
	 * -180..180, bounds included. Out-of-range values, unparsable text and null all give null.
	 */
	public static LatLng getNewLatLng(String lat, String lng){
		LatLng ret_val = null;
		double dLat;
		double dLng;
		try{
			dLat = Double.parseDouble(lat);
			dLng = Double.parseDouble(lng);
			if(!(dLat < -90.0 || dLat > 90.0
					|| dLng < -180.0 || dLng > 180.0)){
				ret_val = new LatLng(dLat, dLng);
			}
		}catch(Exception e){
			return ret_val;
		}
		return ret_val;
	}

	/**
	 * Colours a callsign from its last three characters, looked up in mRBGColorList with alpha
	 * 200. In Color.argb order, the third-last sets red, the second-last green and the last blue.
	 * "JA1ABC" gives argb(200, 0, 7, 14); callsigns shorter than three characters return 0.
	 */
	public static int getCallsignColer(String callsign) {
		int color = 0;
		if(callsign.length() >= 3){
			String strR = "";
			String strB = "";
			String strG = "";
			int intR;
			int intB;
			int intG;
			strR = callsign.substring(callsign.length() - 3, callsign.length() - 2);
			strB = callsign.substring(callsign.length() - 2, callsign.length() - 1);
			strG = callsign.substring(callsign.length() - 1, callsign.length());
			intR = 255;
			intB = 255;
			intG = 255;
			for (int i = 0; i < mRBGColorList.length; i++) {
				if (mRBGColorList[i][0].equals(strR)) {
					intR = Integer.parseInt(mRBGColorList[i][1]);
				}

				if (mRBGColorList[i][0].equals(strB)) {
					intB = Integer.parseInt(mRBGColorList[i][1]);
				}

				if (mRBGColorList[i][0].equals(strG)) {
					intG = Integer.parseInt(mRBGColorList[i][1]);
				}
				// The scan stops once all three channels have a table value; a character missing
				// from the table keeps the scan running to the end and leaves its channel at 255.
				if(intR != 255 && intB != 255 && intG != 255){
					break;
				}
			}
			color = Color.argb(200, intR, intB, intG);
		}
		return color;
	}

	/**
	 * Reads "deg°min.frac'..." as produced by gpsbyte2String, turning the minute fraction into
	 * seconds. "35°30.1234'0" gives 35 + 30/60 + 7.404/3600 = 35.5020566667. Text after the ' is
	 * ignored, and failure returns ERROR_GPS_POSITION.
	 */
	public static Double ConvertDecimalGeoPoint(String in) {
		try {
			if (in != null && !in.equals("")) {

				String degree = "";
				String minute = "";
				String second = "";

				degree = in.substring(0, in.indexOf("°"));
				// The minute must be followed by '.', otherwise indexOf gives -1, the substring
				// throws and ERROR_GPS_POSITION comes back. So text such as "35°30'0", with no
				// minute fraction, is rejected here.
				minute = in.substring(in.indexOf("°") + 1, in.indexOf("."));
				// The fraction digits are re-read as "0.ffff" and multiplied by 60 to become
				// seconds, so ".1234" becomes 7.4040 seconds.
				second = "0" + "." + in.substring(in.indexOf(".") + 1, in.indexOf("'"));
				second = new BigDecimal(second).multiply(new BigDecimal("60")).toString();
				BigDecimal d1 = new BigDecimal(minute).divide(
						new BigDecimal("60"), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal d2 = new BigDecimal(second).divide(
						new BigDecimal("3600"), 10, BigDecimal.ROUND_HALF_UP);
				BigDecimal b1 = d1.add(d2);
				BigDecimal result = b1.setScale(10, BigDecimal.ROUND_HALF_UP);

				double a = Double.parseDouble(degree);
				double b = Double.parseDouble(result.toString());

				// South and west text carries a leading minus, which the minutes take too.
				return degree.trim().startsWith("-") ? a - b : a + b;
			} else {
				return CommonConstant.ERROR_GPS_POSITION;
			}
		} catch (Exception e) {
			CommonLogging.logger(0, TAG,"緯度経度データ取得失敗しました");
			CommonLogging.logger(0, TAG,in);
			CommonLogging.logger(e);

			return CommonConstant.ERROR_GPS_POSITION;
		}
	}
	
	/**
	 * Returns true when latitude and longitude both increase from start to end (start lat < end
	 * lat, start lon ≤ end lon) or both decrease (start lat ≥ end lat, start lon > end lon). The
	 * 90 and 180 offsets shift both values alike, so they change no comparison. The two false
	 * cases are logged.
	 */
	public static boolean isBetweenMaxLatLng( double s_lat, double s_lon, double e_lat, double e_lon ) {
		boolean ret;
	    
		final int lat_pad = 90;
		final int lon_pad = 180;
		double s_lat_pos = s_lat + lat_pad;
		double e_lat_pos = e_lat + lat_pad;
		double s_lon_pos = s_lon + lon_pad;
		double e_lon_pos = e_lon + lon_pad;

		if( s_lat_pos < e_lat_pos ) {
			if( s_lon_pos > e_lon_pos ) {
				ret = false;
				CommonLogging.logger(1, TAG, "南が上の地図");
			} else {
				ret = true;
			}
		} else {
			if( s_lon_pos > e_lon_pos ) {
				ret = true;
			} else {
				ret = false;
				CommonLogging.logger(1, TAG, "北が上の地図");
			}
		}
		return ret;
	}
	
	/**
	 * Maps trgPos to pixel offsets inside a dispSize[0] by dispSize[1] view whose corners are
	 * stPos and endPos, as the target's share of the corner-to-corner span on each axis. Example:
	 * start (36, 139), end (35, 140), target (35.5, 139.5) and a 1000 by 800 view give x 500 and y
	 * 400, since both shares are 0.5.
	 */
	public static int[] convertLatLngToXY(Integer[] dispSize, LatLng stPos, LatLng endPos, LatLng trgPos) {
		
		int[] pos = new int[2];
		
		int lat_pad = 90;
		int lon_pad = 180;
		
		double all_lat_dist = 0;
		double trg_lat_dist = 0;

		double s_lon_pos = stPos.longitude + lon_pad;
		double e_lon_pos = endPos.longitude + lon_pad;
		double t_lon_pos = trgPos.longitude + lon_pad;
		
		double all_lon_dist = 0;
		double trg_lon_dist = 0;
		
		double s_lat_pos = stPos.latitude + lat_pad;
		double e_lat_pos = endPos.latitude + lat_pad;
		double t_lat_pos = trgPos.latitude + lat_pad;
		
		// Longitude falls while latitude rises here, so x is measured downward from the start
		// longitude and y upward from the start latitude.
		if (s_lon_pos > e_lon_pos && e_lat_pos > s_lat_pos) {
			all_lon_dist = s_lon_pos - e_lon_pos;
			trg_lon_dist = s_lon_pos - t_lon_pos;

			all_lat_dist = e_lat_pos - s_lat_pos;
			trg_lat_dist = t_lat_pos - s_lat_pos;

		} else {
			if (s_lon_pos < e_lon_pos) {
				all_lon_dist = e_lon_pos - s_lon_pos;
				trg_lon_dist = t_lon_pos - s_lon_pos;

			} else {
				// With the start longitude at or east of the end, the span is taken as wrapping
				// through 360. For example, start 170 and end -170 (shifted to 350 and 10) give
				// (360 - 350) + 10 = 20 degrees.
				all_lon_dist = (360 - s_lon_pos) + e_lon_pos;

				if (s_lon_pos < t_lon_pos && t_lon_pos <= 360 && e_lat_pos < s_lat_pos) {
					trg_lon_dist = t_lon_pos - s_lon_pos;

				} else if (0 <= t_lon_pos && t_lon_pos < e_lon_pos && e_lat_pos < s_lat_pos) {
					trg_lon_dist = (360 - s_lon_pos) + t_lon_pos;

				} else if (!(e_lat_pos > s_lat_pos)) {
					// A target outside the wrapped span gets -10000, which scales to a large
					// negative x far outside the view.
					trg_lon_dist = 0 - (10000);
				}
			}

			if (e_lat_pos < s_lat_pos) {
				all_lat_dist = s_lat_pos - e_lat_pos;
				trg_lat_dist = s_lat_pos - t_lat_pos;

			} else {
				// Latitude span that wraps through 180 when the end is not below the start; a
				// target in neither range may get -10000 for y in the same way.
				all_lat_dist = (180 - e_lat_pos) + s_lat_pos;

				if (0 < t_lat_pos && t_lat_pos < s_lat_pos) {
					trg_lat_dist = s_lat_pos - t_lat_pos;

				} else if (e_lat_pos < t_lat_pos && t_lat_pos < 180) {
					trg_lat_dist = (180 - t_lat_pos) + s_lat_pos;

				} else if (!(s_lon_pos > e_lon_pos)) {
					trg_lat_dist = 0 - ( 10000 );
				}
			}
		}

		// Shares are rounded to the nearest pixel, so a target at the end corner maps to dispSize
		// itself, and one outside the span maps outside 0..dispSize.
		pos[0] = (int) Math.round(dispSize[0] * (trg_lon_dist / all_lon_dist));
		pos[1] = (int) Math.round(dispSize[1] * (trg_lat_dist / all_lat_dist));
		
		return pos;
	}

	/**
	 * Inclusive range check on the parsed text; unparsable text and "NaN" both give false. Only
	 * NumberFormatException is caught, so the argument must not be null.
	 */
	public static boolean isLatRange(String latitude){
		boolean ret = false;
		try {
			double d_lat = Double.parseDouble(latitude);
			if( -90 <= d_lat && d_lat <= 90 ) {
				ret = true;
			}
		} catch (NumberFormatException e) {
			return ret;
		}

		return ret;
	}
	
	/**
	 * Same check for longitude within -180..180, bounds included.
	 */
	public static boolean isLngRange(String longitude){
		boolean ret = false;
		try {
			double d_lng = Double.parseDouble(longitude);
			if( -180 <= d_lng && d_lng <= 180 ) {
				ret = true;
			}
		} catch (NumberFormatException e) {
			return ret;
		}

		return ret;
	}

	/**
	 * Returns true when targetPos lies inside the rectangle spanned by the two corners, edges
	 * included. Only two layouts are tested: start at the north-west with end at the south-east,
	 * or start at the south-east with end at the north-west.
	 */
	public static boolean isExistPos(LatLng startPos, LatLng endPos, LatLng targetPos) {

		if ((endPos.latitude <= targetPos.latitude && targetPos.latitude <= startPos.latitude
				&& startPos.longitude <= targetPos.longitude && targetPos.longitude <= endPos.longitude)
				|| (startPos.latitude <= targetPos.latitude && targetPos.latitude <= endPos.latitude
				&& endPos.longitude <= targetPos.longitude && targetPos.longitude <= startPos.longitude)) {

			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Rewrites a number with exactly six decimals separated by '.', so "35.5" gives "35.500000"
	 * and "-139" gives "-139.000000". An empty string is returned unchanged, and unparsable text
	 * becomes null.
	 */
	public static String paddingLatLng( String latOrLng ) {

		if( !"".equals( latOrLng )) {
			String pad_lat = null;
			try {
				double d_lat = Double.parseDouble( latOrLng );
				pad_lat = String.format( Locale.JAPAN, "%.6f", d_lat );

			} catch (NumberFormatException e) {
			}
			latOrLng = pad_lat;
		}
		
		return latOrLng;
	}

}
