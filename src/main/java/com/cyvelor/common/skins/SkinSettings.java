/*
 * Maps a skin id (black, light gray or wood) to drawable and color resources and applies them to
 * views found in an Activity. The chosen skin is stored in SharedPreferences under current_skin,
 * and callers pass a defaultSkin that is used when nothing has been stored. Every getter rereads
 * the preference, so after setCurrentSkin the next lookup already uses the new skin. Any stored
 * value outside the three constants gets the black resources. Light-gray backgrounds are
 * additionally switched to tiled repeating after they are set.
 */
package com.cyvelor.common.skins;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.cyvelor.common.appwall.AppWallSettings;
import com.cyvelor.common.skinlegacy.R;

public class SkinSettings
{
    public static final int SKIN_BLACK = 0;
    public static final int SKIN_LIGHT_GRAY = 1;
    public static final int SKIN_WOOD = 2;
    /**
     * An unknown stored value, for example 3, matches no case and falls through to the black
     * separator; the title and background getters follow the same pattern.
     */
    public static int getSeparator(Context c, int defaultSkin)
    {
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                return R.drawable.black_separator;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_separator;
            case SKIN_WOOD:
                return R.drawable.wood_separator;
        }
        return R.drawable.black_separator;
    }
    public static int getTitleBg(Context c, int defaultSkin)
    {
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                return R.drawable.black_title;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_title;
            case SKIN_WOOD:
                return R.drawable.wood_title;
        }
        return R.drawable.black_title;
    }
    public static int getBackgroundResId(Context c, int defaultSkin)
    {
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                return R.drawable.black_background;
            case SKIN_LIGHT_GRAY:
                return R.drawable.light_gray_background;
            case SKIN_WOOD:
                return R.drawable.wood_background;
        }
        return R.drawable.black_background;
    }
    public static int getNormalTextColor(Context c, int defaultSkin)
    {
        // Starting from the black color means an out-of-range skin keeps it; the chosen resource
        // id is then turned into a packed color int by Resources.getColor.
        int color = R.color.black_normal_text_color;
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                color = R.color.black_normal_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                color = R.color.light_gray_normal_text_color;
                break;
            case SKIN_WOOD:
                color = R.color.wood_normal_text_color;
                break;
        }
        return c.getResources().getColor(color);
    }
    public static int getListTextColor(Context c, int defaultSkin)
    {
        int color = R.color.black_list_text_color;
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                color = R.color.black_list_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                color = R.color.light_gray_list_text_color;
                break;
            case SKIN_WOOD:
                color = R.color.wood_list_text_color;
                break;
        }
        return c.getResources().getColor(color);
    }
    public static int getSettingsTextColor(Context c, int defaultSkin)
    {
        int color = R.color.black_settings_text_color;
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                color = R.color.black_settings_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                color = R.color.light_gray_settings_text_color;
                break;
            case SKIN_WOOD:
                color = R.color.wood_settings_text_color;
                break;
        }
        return c.getResources().getColor(color);
    }
    public static int getTitleTextColor(Context c, int defaultSkin)
    {
        int color = R.color.black_title_text_color;
        switch (currentSkin(c, defaultSkin))
        {
            case SKIN_BLACK:
                color = R.color.black_title_text_color;
                break;
            case SKIN_LIGHT_GRAY:
                color = R.color.light_gray_title_text_color;
                break;
            case SKIN_WOOD:
                color = R.color.wood_title_text_color;
                break;
        }
        return c.getResources().getColor(color);
    }
    /**
     * The stored value is not range-checked here, so each getter's fallback covers values outside
     * 0 to 2.
     */
    public static int currentSkin(Context c, int defaultSkin)
    {
        return getSP(c).getInt(CURRENT_SKIN, defaultSkin);
    }
    public static void setCurrentSkin(Context c, int skin)
    {
        // commit writes on the calling thread before returning; readers go through the same cached
        // SharedPreferences, so the next currentSkin call sees the new value.
        getSP(c).edit().putInt(CURRENT_SKIN, skin).commit();
    }
    private static final String CURRENT_SKIN = "current_skin";

    /**
     * Opened once with whichever Context reaches getSP first and then reused for the life of the
     * process; later Contexts are not used to open it.
     */
    private static SharedPreferences mSp = null;
    static SharedPreferences getSP(Context c)
    {
        if(mSp == null)
        {
            // The file is named after AppWallSettings, so it is shared with whatever else uses
            // that name.
            mSp = c.getSharedPreferences(AppWallSettings.class.getName(), Context.MODE_PRIVATE);
        }
        return mSp;
    }
    public static void setNormalTextColor(Activity act, int id, int defaultSkin)
    {
        // If the id is not in the Activity's layout, tv is null and setTextColor throws a
        // NullPointerException; the view must also be a TextView.
        TextView tv = act.findViewById(id);
        tv.setTextColor(getNormalTextColor(act, defaultSkin));
    }
    public static void setTitleTextColor(Activity act, int id, int defaultSkin)
    {
        TextView tv = act.findViewById(id);
        tv.setTextColor(getTitleTextColor(act, defaultSkin));
    }
    /**
     * title receives the title drawable and all receives the full background; as in setBg, only
     * the light-gray skin gets its background re-tiled.
     */
    public static void setTitleAndBg(Activity act, int title, int all, int defaultSkin)
    {
        act.findViewById(title).setBackgroundResource(getTitleBg(act, defaultSkin));
        View v = act.findViewById(all);
        v.setBackgroundResource(getBackgroundResId(act, defaultSkin));
        if(currentSkin(act, defaultSkin) == SKIN_LIGHT_GRAY)
            fixBackgroundRepeat(v);
    }
    public static void setTitle(Activity act, int title, int defaultSkin)
    {
        act.findViewById(title).setBackgroundResource(getTitleBg(act, defaultSkin));
    }
    public static void setBg(Activity act, int all, int defaultSkin)
    {
        View v = act.findViewById(all);
        v.setBackgroundResource(getBackgroundResId(act, defaultSkin));
        if(currentSkin(act, defaultSkin) == SKIN_LIGHT_GRAY)
            fixBackgroundRepeat(v);
    }
    public static void setSeparator(Activity act, int id, int defaultSkin)
    {
        act.findViewById(id).setBackgroundResource(getSeparator(act, defaultSkin));
    }
    /**
     * mutate() gives this view its own drawable state, so changing the tile mode does not alter
     * other drawables loaded from the same resource; backgrounds that are not BitmapDrawables are
     * left unchanged.
     */
    public static void fixBackgroundRepeat(View view)
    {
        Drawable bg = view.getBackground();
        if (bg != null)
        {
            if (bg instanceof BitmapDrawable)
            {
                BitmapDrawable bmp = (BitmapDrawable) bg;
                bmp.mutate();
                bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            }
        }
    }

}
