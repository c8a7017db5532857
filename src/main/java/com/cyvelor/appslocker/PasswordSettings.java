/*
 * Static accessors for password and recovery data kept in a dedicated SharedPreferences file,
 * which is opened once from the application context and cached. Strings default to the empty
 * string, so an empty pattern password is treated as none set by callers such as
 * NumberLoginController. Flags default to false, except the in-step flag, which defaults to true.
 * Writes go through apply(), which updates memory at once and disk later. PATTERN_LOCK_KEY is
 * public because NumberLoginController passes it as the first argument to PreferenceStore.decode.
 */
package com.cyvelor.appslocker;

import android.content.Context;
import android.content.SharedPreferences;

public class PasswordSettings {
    public static final String PATTERN_LOCK_KEY = "pattern_lock";
    private static final String PATTERN_PASSWORD_KEY = "pattern_password";
    private static final String NUMBER_PASSWORD_KEY = "number_passowrd";
    private static final String SECURITY_QUESTION_KEY = "security_question";
    private static final String SECURITY_ANSWER_KEY = "security_answer";
    private static final String SECURITY_QUESTION_HINT_KEY = "security_question_hint";
    private static final String NEW_NUM_PWD_LOGIN_KEY = "new_num_pwd_login";
    private static final String PWD_IN_STEP_KEY = "pwd_in_step";
    private static final String DEFAULT_PATTERN_LOGIN_KEY = "default_pattern_login";
    private static SharedPreferences prefs;

    public static boolean isDefaultPatternLogin(Context context) {
        return getPrefs(context).getBoolean(DEFAULT_PATTERN_LOGIN_KEY, false);
    }

    /**
     * Returns the value as stored; NumberLoginController decodes it with PreferenceStore before
     * comparing it with the input.
     */
    public static String getNumberPassword(Context context) {
        return getPrefs(context).getString(NUMBER_PASSWORD_KEY, "");
    }

    public static String getPatternPassword(Context context) {
        return getPrefs(context).getString(PATTERN_PASSWORD_KEY, "");
    }

    static SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getApplicationContext().getSharedPreferences("com.cyvelor.appslocker.PasswordSettings", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static String getSecurityAnswer(Context context) {
        return getPrefs(context).getString(SECURITY_ANSWER_KEY, "");
    }

    public static String getSecurityQuestion(Context context) {
        return getPrefs(context).getString(SECURITY_QUESTION_KEY, "");
    }

    public static String getSecurityQuestionHint(Context context) {
        return getPrefs(context).getString(SECURITY_QUESTION_HINT_KEY, "");
    }

    public static boolean isNewNumPwdLogin(Context context) {
        return getPrefs(context).getBoolean(NEW_NUM_PWD_LOGIN_KEY, false);
    }

    /**
     * Unlike the other flags, this one defaults to true when it was never written.
     */
    public static boolean isPwdInStep(Context context) {
        return getPrefs(context).getBoolean(PWD_IN_STEP_KEY, true);
    }

    public static void setDefaultPatternLogin(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(DEFAULT_PATTERN_LOGIN_KEY, enabled).apply();
    }

    /**
     * NumberLoginController sets this to false once the old number password matches.
     */
    public static void setNewNumPwdLogin(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean(NEW_NUM_PWD_LOGIN_KEY, enabled).apply();
    }

    public static void setNumberPassword(Context context, String pwd) {
        getPrefs(context).edit().putString(NUMBER_PASSWORD_KEY, pwd).apply();
    }

    public static void setPatternPassword(Context context, String pwd) {
        getPrefs(context).edit().putString(PATTERN_PASSWORD_KEY, pwd).apply();
    }

    public static void setPwdInStep(Context context, boolean pwdInStep) {
        getPrefs(context).edit().putBoolean(PWD_IN_STEP_KEY, pwdInStep).apply();
    }

    public static void setSecurityAnswer(Context context, String answer) {
        getPrefs(context).edit().putString(SECURITY_ANSWER_KEY, answer).apply();
    }

    public static void setSecurityQuestion(Context context, String question) {
        getPrefs(context).edit().putString(SECURITY_QUESTION_KEY, question).apply();
    }

    public static void setSecurityQuestionHint(Context context, String hint) {
        getPrefs(context).edit().putString(SECURITY_QUESTION_HINT_KEY, hint).apply();
    }
}
