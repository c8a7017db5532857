/*
 * Lets the user style the pattern lock screen: line colour, background colour, text colour and
 * button style, with a PatternLockView on the page as a live preview. Three colour buttons open a
 * ColorPickerDialog whose id tells onColorSelected what to store: 0 for the line, 1 for the
 * background, 2 for the text. Taps in the horizontal style list reach onItemClick, which stores
 * the index and makes the preview reload its images. All values live in PatternLockSettings and
 * applyColors re-reads them after each change. A banner ad is created by a task posted after
 * layout and receives the activity's pause, resume and destroy calls once it exists.
 */
package com.cyvelor.appslocker;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.admoblib.AdUtils;
import com.cyvelor.common.LanguageActivity;
import com.cyvelor.common.widget.OnItemClickListener;
import com.cyvelor.patternlock.PatternLockSettings;
import com.cyvelor.patternlock.PatternLockView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * LoginActivity's skin button sets the skin-when-locking flag in AppSettings before starting this
 * screen.
 */
public class LockPatternStyleSettingsActivity extends LanguageActivity implements View.OnClickListener, OnItemClickListener, ColorPickerDialogListener
{
    PatternButtonAdapter adapter;
    ColorPanelView lineColorPanel;
    ColorPanelView textColorPanel;
    ColorPanelView bgColorPanel;
    /**
     * Preview of the lock; it is put in static mode in onCreate and invalidated after line-colour
     * and style changes.
     */
    PatternLockView patternLockView;

    /**
     * Null until the posted banner task runs, so each lifecycle method checks it first.
     */
    AdView adView;
    ViewGroup bannerContainer;

    public static final String GO_BACK_EXTRA = "go_back_to_lock";

    private void loadBanner()
    {
        createBannerAd();
    }

    private void createBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ADMOB_BANNER_UNIT_ID_PATTERN_STYLE");

        // Removing old children keeps a single AdView; the container's minimum height is then set
        // to the chosen ad height so space is held while it loads.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        AdSize adSize = AdUtils.getAdaptiveAdSize(this, bannerContainer);
        adView.setAdSize(adSize);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);
        bannerContainer.setMinimumHeight(adSize.getHeightInPixels(this));
    }

    private void initBanner()
    {
        bannerContainer = findViewById(R.id.bannerContainer);
        // Deferred with post so the container is attached and laid out before its size is used for
        // the adaptive banner.
        bannerContainer.post(() -> loadBanner());
    }

    /**
     * Only the line-colour dialog (id 0) shows an alpha slider, so only the line colour can be
     * given transparency here; background and text are picked without it.
     */
    private void showColorDialog(int id, int initialColor)
    {
        if(id == 0)
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(id).setColor(initialColor).setShowAlphaSlider(true).show(this);
        else
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(id).setColor(initialColor).setShowAlphaSlider(false).show(this);
    }

    /**
     * Repaints panels, titles and back arrow from storage but leaves the PatternLockView alone, so
     * callers that change what the preview draws must invalidate it themselves.
     */
    private void applyColors()
    {
        int lineColor = PatternLockSettings.getPatternLockLineColor(this);
        lineColorPanel.setColor(lineColor);

        int bgColor = PatternLockSettings.getPatternLockBgColor(this);
        bgColorPanel.setColor(bgColor);
        // The root background doubles as the preview's backdrop.
        this.findViewById(R.id.parent_layout).setBackgroundColor(bgColor);

        int textColor = PatternLockSettings.getPatternLockTextColor(this);
        textColorPanel.setColor(textColor);

        ((TextView)findViewById(R.id.title_pattern_bg_color)).setTextColor(textColor);
        ((TextView)findViewById(R.id.title_pattern_line_color)).setTextColor(textColor);
        ((TextView)findViewById(R.id.title_pattern_button_style)).setTextColor(textColor);
        ((TextView)findViewById(R.id.title_pattern_text_color)).setTextColor(textColor);

        ((AppCompatImageView)findViewById(R.id.back_btn)).getDrawable().setTint(textColor);
    }

    @Override
    public void onItemClick(View view, int i)
    {
        // loadDrawables reloads the preview's button images for the new index before invalidate
        // asks for a redraw; the list is rebound so its rows reflect the new setting.
        PatternLockSettings.setPatternLockButtonIndex(this, i);
        adapter.notifyDataSetChanged();
        patternLockView.loadDrawables();
        patternLockView.invalidate();
    }

    @Override
    public void onColorSelected(int dialogId, int color)
    {
        // Only the line branch also invalidates the preview, because applyColors does not touch
        // that view.
        if(dialogId == 0)
        {
            PatternLockSettings.setPatternLockLineColor(this, color);
            applyColors();
            patternLockView.invalidate();
        }
        else if(dialogId == 1)
        {
            PatternLockSettings.setPatternLockBgColor(this, color);
            applyColors();
        }
        else
        {
            PatternLockSettings.setPatternLockTextColor(this, color);
            applyColors();
        }
    }

    @Override public void onDialogDismissed(int dialogId) {}

    void goBack()
    {
        // With the skin-when-locking flag set the screen only finishes; with it clear the main
        // screen's login session is reset before finishing.
        if (AppSettings.isSkinWhenLocking(this)) {
            finish();
        }
        else
        {
            MainActivity.resetLoginSession();
            finish();
        }
    }


    @Override
    public void onClick(View v)
    {
        // Each button passes the dialog id that onColorSelected maps back: 0 line, 1 background, 2
        // text, with the currently stored colour as the start value.
        switch (v.getId())
        {
            case R.id.back_btn:
                goBack();
                break;
            case R.id.btn_pattern_bg_color:
                showColorDialog(1, PatternLockSettings.getPatternLockBgColor(this));
                break;
            case R.id.btn_pattern_line_color:
                showColorDialog(0, PatternLockSettings.getPatternLockLineColor(this));
                break;
            case R.id.btn_pattern_text_color:
                showColorDialog(2, PatternLockSettings.getPatternLockTextColor(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern_settings);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_pattern_line_color).setOnClickListener(this);
        findViewById(R.id.btn_pattern_bg_color).setOnClickListener(this);
        findViewById(R.id.btn_pattern_text_color).setOnClickListener(this);

        lineColorPanel  = findViewById(R.id.color_pane_pattern_line);
        bgColorPanel  = findViewById(R.id.color_pane_pattern_bg);
        textColorPanel  = findViewById(R.id.color_pane_pattern_text);

        patternLockView = findViewById(R.id.pattern_lock_view);
        patternLockView.setStaticMode(true);

        RecyclerView recyclerView = findViewById(R.id.pattern_button_style_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new PatternButtonAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // applyColors reads the three panels, so it must follow their lookup above.
        applyColors();

        // Cleared before the banner is queued; the first onResume usually runs before the posted
        // task creates the AdView.
        adView = null;
        initBanner();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs goBack, and the key event still reaches the superclass handler.
        if(KeyEvent.KEYCODE_BACK == keyCode) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (adView != null)
            adView.resume();
    }
}
