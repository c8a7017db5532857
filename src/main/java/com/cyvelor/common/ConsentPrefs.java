package com.cyvelor.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The ad consent answers, kept in the default preferences.
 */
public class ConsentPrefs {
    private static final String CONSENT_GIVEN = "consent_given";
    private static final String CONSENT_FORM_NOT_REQUIRED = "consent_form_not_required";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean isConsentGiven(Context context) {
        return prefs(context).getBoolean(CONSENT_GIVEN, false);
    }

    public static void setConsentGiven(Context context, boolean given) {
        prefs(context).edit().putBoolean(CONSENT_GIVEN, given).apply();
    }

    /** True until the first consent answer is stored. */
    public static boolean isConsentPending(Context context) {
        return !prefs(context).contains(CONSENT_GIVEN);
    }

    public static void setFormNotRequired(Context context, boolean notRequired) {
        prefs(context).edit().putBoolean(CONSENT_FORM_NOT_REQUIRED, notRequired).apply();
    }

    /** Ads are allowed when no consent form is required, otherwise only with consent given. */
    public static boolean canShowAds(Context context) {
        return prefs(context).getBoolean(CONSENT_FORM_NOT_REQUIRED, false) || isConsentGiven(context);
    }
}
