/*
 * Holds map constants shared by the map classes: invalid and wildcard IDs, a default camera
 * position, snippet placeholders, a navigation URI template and preference keys for saving the map
 * state.
 */
package co.jp.brisarix.library.map;

public class MapDef {
    // Default
    public static final double 	INVALID_LATITUDE = 999;
    /**
     * 999 lies outside the ±90 and ±180 ranges that MarkerCustomTag.isCorrectRange accepts, so it
     * always fails that check.
     */
    public static final double 	INVALID_LONGITUDE = 999;
    public static final int     INVALID_MARKER_ICON_ID = -1;

    /**
     * -1 is used as the match-any value by the LineManager and MarkerDatasByKind filters, so real
     * IDs must not be -1.
     */
    public static final int     INVALID_MAPOBJ_KIND_ID  = -1;
    public static final int     INVALID_MAPOBJ_GROUP_ID = -1;
    public static final int     INVALID_MAPOBJ_TARGET_ID   = -1;

    // 目安 値
    public static final double  DEFAULT_ZOOM_LEVEL	= 10.5;
    public static final double  DEFAULT_LAT			= 34.625999;
    public static final double  DEFAULT_LNG			= 135.569258;

    /**
     * Placeholders written into the snippet by MarkerInfoGetterMoveable, to be replaced later by a
     * marker's latitude and longitude.
     */
    public static final String kMapInfoDetailReplaceLatitude = "__MarkerLatVal__";
    public static final String kMapInfoDetailReplaceLongitude = "__MarkerLngVal__";

    /**
     * A format template taking three %s arguments in order.
     */
    public static final String STR_URL_GOOGLE_MAP_NAVI = "google.navigation:///?ll=%s,%s&q=%s";

    /**
     * Name of the preference file and keys for saving the map's latitude, longitude and zoom.
     */
    public static final String MAP_STATE_SAVE_PREF_NAME = "MAP_STATE_SAVE_PREF_NAME";
    public static final String MAP_STATE_KEY_LATITUDE = "MAP_STATE_KEY_LATITUDE";
    public static final String MAP_STATE_KEY_LONGITUDE = "MAP_STATE_KEY_LONGITUDE";
    public static final String MAP_STATE_KEY_ZOOM = "MAP_STATE_KEY_ZOOM";
}
