/* Stand-in for Google Play services maps (no Google Play services app here): only what the app calls. */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
    public static String getOpenSourceSoftwareLicenseInfo(Context context) {
        return "This map is a plain stand-in for Google Play services maps and holds no third-party software.";
    }
}
