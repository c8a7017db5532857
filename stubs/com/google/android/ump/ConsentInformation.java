// Stand-in for the Google User Messaging Platform (UMP) consent SDK, written for this project (no consent server here).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The consent state, kept in the app's "ump_stand_in" preferences file. Every update answers
 * "consent not required, no form", as for a user outside any consent region.
 */
public class ConsentInformation {
    private static final String PREFS_NAME = "ump_stand_in";
    private static final String KEY_STATUS = "consent_status";
    private static final String KEY_FORM_AVAILABLE = "form_available";

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        Context app = context.getApplicationContext();
        prefs = (app != null ? app : context).getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        prefs.edit()
                .putInt(KEY_STATUS, ConsentStatus.NOT_REQUIRED)
                .putBoolean(KEY_FORM_AVAILABLE, false)
                .apply();
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    public int getConsentStatus() {
        return prefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    public boolean isConsentFormAvailable() {
        return prefs.getBoolean(KEY_FORM_AVAILABLE, false);
    }

    /** Back to the state before any update: status UNKNOWN, no form. */
    public void reset() {
        prefs.edit()
                .putInt(KEY_STATUS, ConsentStatus.UNKNOWN)
                .putBoolean(KEY_FORM_AVAILABLE, false)
                .apply();
    }

    public @interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
