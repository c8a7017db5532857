/*
 * Stores the look of a numeric keypad lock and of a pattern lock in a private SharedPreferences
 * file, and turns a stored style index into drawable resource ids. The first call to getSP fills
 * two static lists by scanning R.drawable with reflection, then opens the preferences, so the
 * Context-taking lookups find the lists filled before they index into them. Stored indexes are
 * clamped to the list size, and any out-of-range value falls back to entry 0, the built-in
 * drawables. Setters write with apply(), which returns before the value reaches disk.
 */
package com.cyvelor.patternlock;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PatternLockSettings {
    /**
     * Stays null until the first getSP call; that null check is also what triggers the one-time
     * updateData scan.
     */
    private static SharedPreferences mSp = null;
    private static final String NUM_LOCK_BG_COLOR = "num_lock_bg_color";
    private static final String NUM_LOCK_BG_DEFAULT = "num_lock_bg_default";
    private static final String NUM_LOCK_TEXT_COLOR = "num_lock_text_color";
    private static final String NUM_LOCK_BUTTON_TEXT_COLOR = "num_lock_button_text_color";
    private static final String NUM_LOCK_BUTTN_RES_INDEX = "num_lock_button_res_index";

    private static final String PATTERN_LOCK_BG_COLOR = "pattern_lock_bg_color";
    private static final String PATTERN_LOCK_BG_DEFAULT = "pattern_lock_bg_default";
    private static final String PATTERN_LOCK_TEXT_COLOR = "pattern_lock_text_color";
    private static final String PATTERN_LOCK_LINE_COLOR = "pattern_lock_line_color";
    private static final String PATTERN_LOCK_BUTTON_RES_INDEX = "pattern_lock_button_res_index";


    /**
     * Drawable ids for one pattern dot style: its idle, touched and wrong-pattern images.
     */
    public static class PatternLockResourceIds {
        public PatternLockResourceIds(int normal, int press, int error) {
            this.normal = normal;
            this.press = press;
            this.error = error;
        }
        public int normal;
        public int press;
        public int error;
    }

    /**
     * Drawable ids for one keypad button style: its idle and pressed images.
     */
    public static class NumLockResourceIds {
        public NumLockResourceIds(int normal, int press) {
            this.normal = normal;
            this.press = press;
        }
        public int normal;
        public int press;
    }

    /**
     * Entry 0 is the default drawable set and entries 1..n are the numbered variants in the order
     * found. A stored button index is a position in these lists. updateData rebuilds both lists in
     * place.
     */
    private static List<PatternLockResourceIds> mPatternLockResources = new ArrayList<PatternLockResourceIds>();
    private static List<NumLockResourceIds> mNumLockResources = new ArrayList<NumLockResourceIds>();
    /**
     * Uses the application context so the cached preferences object does not keep a short-lived
     * Context such as an Activity alive. The file is named after the fully qualified class name.
     */
    static SharedPreferences getSP(Context context) {
        if (mSp == null) {
            updateData();
            mSp = context.getApplicationContext().getSharedPreferences(
                    PatternLockSettings.class.getName(), Context.MODE_PRIVATE
            );
        }
        return mSp;
    }
    /**
     * Default 0 selects the built-in button drawables.
     */
    public static int getNumLockButtonIndex(Context context) {
        return getSP(context).getInt(NUM_LOCK_BUTTN_RES_INDEX, 0);
    }
    public static void setNumLockButtnResIndex(Context context, int value) {
        getSP(context).edit().putInt(NUM_LOCK_BUTTN_RES_INDEX, value).apply();
    }
    public static boolean numLockBgDefault(Context context) {
        return getSP(context).getBoolean(NUM_LOCK_BG_DEFAULT, true);
    }
    public static void setNumLockBgDefault(Context context, boolean value) {
        getSP(context).edit().putBoolean(NUM_LOCK_BG_DEFAULT, value).apply();
    }
    public static int getNumLockBgColor(Context context) {
        // Default is opaque mid gray in ARGB.
        return getSP(context).getInt(NUM_LOCK_BG_COLOR, 0xff808080);
    }

    /**
     * Each call loads fresh drawables, so views do not share one drawable's state.
     */
    public static StateListDrawable getSelector(Context context) {
        Drawable normal = context.getApplicationContext().getResources().getDrawable(getNumLockButtonResNormal(context));
        Drawable press = context.getApplicationContext().getResources().getDrawable(getNumLockButtonResPress(context));

        StateListDrawable bg = new StateListDrawable();
        // The pressed drawable is shown while the button is pressed, focused or not (a tap in
        // touch mode does not focus it). Every other state gets the normal drawable.
        bg.addState(
                new int[]{android.R.attr.state_pressed}, press
        );
        // A StateListDrawable uses the first state set that matches, so the wildcard must come
        // last. Added first, it would also match pressed and hide the pressed image.
        bg.addState(StateSet.WILD_CARD, normal);

        return bg;
    }

    public static void setNumLockBgColor(Context context, int value) {
        getSP(context).edit().putInt(NUM_LOCK_BG_COLOR, value).apply();
    }

    public static int getNumLockTextColor(Context context) {
        // Default is opaque light gray.
        return getSP(context).getInt(NUM_LOCK_TEXT_COLOR, 0xffd0d0d0);
    }

    public static void setNumLockTextColor(Context context, int value) {
        getSP(context).edit().putInt(NUM_LOCK_TEXT_COLOR, value).apply();
    }

    public static int getNumLockButtonTextColor(Context context) {
        return getSP(context).getInt(NUM_LOCK_BUTTON_TEXT_COLOR, Color.BLACK);
    }

    public static void setNumLockButtonTextColor(Context context, int value) {
        getSP(context).edit().putInt(NUM_LOCK_BUTTON_TEXT_COLOR, value).apply();
    }
    public static boolean patternLockBgDefault(Context context) {
        return getSP(context).getBoolean(PATTERN_LOCK_BG_DEFAULT, true);
    }
    public static void setPatternLockBgDefault(Context context, boolean value) {
        getSP(context).edit().putBoolean(PATTERN_LOCK_BG_DEFAULT, value).apply();
    }
    public static int getPatternLockBgColor(Context context) {
        return getSP(context).getInt(PATTERN_LOCK_BG_COLOR, 0xff808080);
    }
    public static void setPatternLockBgColor(Context context, int value) {
        getSP(context).edit().putInt(PATTERN_LOCK_BG_COLOR, value).apply();
    }

    public static int getPatternLockTextColor(Context context) {
        return getSP(context).getInt(PATTERN_LOCK_TEXT_COLOR, 0xffd0d0d0);
    }

    public static void setPatternLockTextColor(Context context, int value) {
        getSP(context).edit().putInt(PATTERN_LOCK_TEXT_COLOR, value).apply();
    }
    public static int getPatternLockLineColor(Context context) {
        // The default alpha byte is 0xa0 (160 of 255), so the line is drawn partly transparent
        // over the background.
        return getSP(context).getInt(PATTERN_LOCK_LINE_COLOR, 0xa04e5fee);
    }

    public static void setPatternLockLineColor(Context context, int value) {
        getSP(context).edit().putInt(PATTERN_LOCK_LINE_COLOR, value).apply();
    }
    public static int getPatternLockButtonIndex(Context context) {
        return getSP(context).getInt(PATTERN_LOCK_BUTTON_RES_INDEX, 0);
    }
    public static void setPatternLockButtonIndex(Context context, int value) {
        getSP(context).edit().putInt(PATTERN_LOCK_BUTTON_RES_INDEX, value).apply();
    }
    public static int getNumLockButtonResNormal(Context context) {
        int index = getNumLockButtonIndex(context);
        // Clamps a stale or bad stored index. With 3 entries, a stored 5 or -1 becomes 0 and a
        // stored 2 stays 2. updateData always adds the default entry first, so get(0) has
        // something to return.
        index = (index < 0 || index >= mNumLockResources.size()) ? 0 : index;
        return mNumLockResources.get(index).normal;
    }

    public static int getNumLockButtonResPress(Context context) {
        int index = getNumLockButtonIndex(context);
        index = (index < 0 || index >= mNumLockResources.size()) ? 0 : index;
        return mNumLockResources.get(index).press;
    }
    public static int getPatternLockButtonResNormal(Context context) {
        // Same clamping as the keypad lookup, but against the pattern list.
        int index = getPatternLockButtonIndex(context);
        index = (index < 0 || index >= mPatternLockResources.size()) ? 0 : index;
        return mPatternLockResources.get(index).normal;
    }

    public static int getPatternLockButtonResPress(Context context) {
        int index = getPatternLockButtonIndex(context);
        index = (index < 0 || index >= mPatternLockResources.size()) ? 0 : index;
        return mPatternLockResources.get(index).press;
    }

    public static int getPatternLockButtonResErr(Context context) {
        int index = getPatternLockButtonIndex(context);
        index = (index < 0 || index >= mPatternLockResources.size()) ? 0 : index;
        return mPatternLockResources.get(index).error;
    }

    /**
     * Returns the live list, not a copy. A position in it is the value to pass to
     * setPatternLockButtonIndex.
     */
    public static List<PatternLockResourceIds> getPatternData() {
        return mPatternLockResources;
    }

    public static List<NumLockResourceIds> getNumData() {
        return mNumLockResources;
    }

    // Collects the default drawables plus every numbered variant found in R.drawable via reflection
    public static void updateData() {
        // Clearing first keeps repeated calls from appending the sets a second time.
        mPatternLockResources.clear();
        int normal = R.drawable.pattern_lock_dot_normal;
        int press = R.drawable.pattern_lock_dot_press;
        int error = R.drawable.pattern_lock_dot_error;

        boolean parsing = true;
        int index = 0;
        // Each pass adds the current set, then looks up the next numbered triple. If any of the
        // three fields is absent, getField throws and the scan stops without adding that set. For
        // example, if sets _1 and _2 exist but _3 is absent, the list holds the default set plus
        // sets 1 and 2, three entries in all. A set with a missing part, or a gap in the
        // numbering, ends the scan there.
        while (parsing) {
            PatternLockResourceIds ids = new PatternLockResourceIds(normal, press, error);
            mPatternLockResources.add(ids);

            ++index;
            String normalStr = "pattern_lock_dot_" + index + "_normal";
            String pressStr = "pattern_lock_dot_" + index + "_press";
            String errorStr = "pattern_lock_dot_" + index + "_error";

            try {
                Field normalField = R.drawable.class.getField(normalStr);
                Field pressField = R.drawable.class.getField(pressStr);
                Field errorField = R.drawable.class.getField(errorStr);

                // R.drawable fields are static, so getInt takes null as the instance.
                normal = normalField.getInt(null);
                press = pressField.getInt(null);
                error = errorField.getInt(null);
            } catch (Exception exception) {
                parsing = false;
            }
        }

        // Same scan for keypad buttons, looking for number_btn_N and number_btn_N_press pairs that
        // follow the num_btn default.
        mNumLockResources.clear();
        int numNormal = R.drawable.num_btn;
        int numPress = R.drawable.num_btn_press;
        parsing = true;
        index = 0;
        while (parsing) {
            NumLockResourceIds ids = new NumLockResourceIds(numNormal, numPress);
            mNumLockResources.add(ids);

            ++index;
            String normalStr = "number_btn_" + index;
            String pressStr = "number_btn_" + index + "_press";
            try {
                Field normalField = R.drawable.class.getField(normalStr);
                Field pressField = R.drawable.class.getField(pressStr);
                numNormal = normalField.getInt(null);
                numPress = pressField.getInt(null);
            } catch (Exception exception) {
                parsing = false;
            }
        }
    }

}
