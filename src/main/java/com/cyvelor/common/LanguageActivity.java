package com.cyvelor.common;

import android.content.Context;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

/**
 * Base of the app's screens. Each screen is shown in the language chosen in
 * DialogUtils.showLanguageDialog, or in the device language until one is chosen.
 */
public class LanguageActivity extends AppCompatActivity {
    /** Language tag stored by DialogUtils.showLanguageDialog; empty means the device language. */
    public static final String PREF_LANGUAGE = "app_language";

    @Override
    protected void attachBaseContext(Context newBase) {
        String language = PreferenceManager.getDefaultSharedPreferences(newBase).getString(PREF_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            super.attachBaseContext(newBase);
            return;
        }
        Configuration config = new Configuration(newBase.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(language));
        super.attachBaseContext(newBase.createConfigurationContext(config));
    }
}
