/*
 * Reads the MIUI version name from the hidden SystemProperties.get through reflection. isMIUI and
 * getVersionNumber both read the property again on each call.
 */
package com.cyvelor.common.commonutils;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MIUI detection from the system property ro.miui.ui.version.name, e.g. "V11".
 */
public class MIUIUtils {
    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    private static String getVersionName() {
        try {
            // SystemProperties is not in the public SDK, hence reflection. Any failure returns "",
            // which isMIUI and getVersionNumber read as not MIUI.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, KEY_MIUI_VERSION_NAME, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isMIUI() {
        return !TextUtils.isEmpty(getVersionName());
    }

    /** "V11" gives 11, "V12.5" gives 12; 0 when not MIUI. */
    public static int getVersionNumber() {
        Matcher m = Pattern.compile("\\d+").matcher(getVersionName());
        // Only the first run of digits counts.
        return m.find() ? Integer.parseInt(m.group()) : 0;
    }
}
