// Stand-in for the Google User Messaging Platform (UMP) consent SDK, written for this project (no consent server here).
package com.google.android.ump;

import android.app.Activity;

/** A consent form. None is ever available here, so nothing implements this. */
public interface ConsentForm {
    void show(Activity activity, OnConsentFormDismissedListener listener);

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed normally. */
        void onConsentFormDismissed(FormError formError);
    }
}
