/*
 * Lets the user choose the number-keypad lock's background colour, text colour and button style,
 * with sample keys on the page as a preview. The two colour buttons open a ColorPickerDialog whose
 * id (1 for background, 2 for text) comes back in onColorSelected. Taps in the horizontal style
 * list arrive at onItemClick with the chosen position. Each handler writes to PatternLockSettings
 * and then calls applyColors, so storage is the single source the preview is painted from. A
 * banner ad is built by a task posted after layout, and pause, resume and destroy are forwarded to
 * it once it exists.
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

/**
 * Settings screen for the number-keypad lock's look. Background colour, text colour and button
 * style are each saved through PatternLockSettings, and the sample keys on this screen are repainted
 * straight away.
 */
public class LockNumberStyleSettingsActivity extends LanguageActivity implements View.OnClickListener, OnItemClickListener, ColorPickerDialogListener
{
    /**
     * Adapter for the button-style list; it is told to rebind whenever the stored style index
     * changes.
     */
    NumberButtonAdapter adapter;
    ColorPanelView textColorPanel;
    ColorPanelView bgColorPanel;
    /**
     * Stays null until the posted banner task runs, which is why every lifecycle method checks it
     * before use.
     */
    AdView adView;
    ViewGroup bannerContainer;

    /**
     * Runs from the task posted in initBanner and only hands over to createBannerAd.
     */
    private void loadBanner()
    {
        createBannerAd();
    }

    private void createBannerAd() {
        adView = new AdView(this);
        adView.setAdUnitId("ADMOB_BANNER_UNIT_ID_NUMBER_STYLE");

        // Clearing the container first leaves exactly one AdView inside it, even if this runs
        // again.
        bannerContainer.removeAllViews();
        bannerContainer.addView(adView);
        // The adaptive size is taken after the AdView is placed in the container, and the
        // container's minimum height is set to that ad height so the space is held while the ad
        // loads.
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
        // Deferring with post lets the container be attached and laid out before its size is used
        // for the adaptive banner.
        bannerContainer.post(() -> loadBanner());
    }

    /**
     * Only dialog id 0 gets an alpha slider; this screen opens ids 1 and 2, so both colours are
     * picked without it. The id travels with the dialog and returns in onColorSelected.
     */
    private void showColorDialog(int id, int initialColor)
    {
        if(id == 0)
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(id).setColor(initialColor).setShowAlphaSlider(true).show(this);
        else
            ColorPickerDialog.newBuilder().setDialogType(ColorPickerDialog.TYPE_CUSTOM).setAllowPresets(false).setDialogId(id).setColor(initialColor).setShowAlphaSlider(false).show(this);
    }

    /**
     * Re-reads every colour from PatternLockSettings and repaints the panels, titles, sample keys and
     * back arrow. It runs after each change, so the screen always matches the stored values.
     */
    private void applyColors()
    {
        int bgColor = PatternLockSettings.getNumLockBgColor(this);
        bgColorPanel.setColor(bgColor);
        // The screen root takes the background colour so the page itself previews the lock screen.
        this.findViewById(R.id.parent_layout).setBackgroundColor(bgColor);

        // The text colour tints the three section titles, sample keys 1 to 3 and the back arrow;
        // each sample key also gets its background re-fetched from getSelector on every call,
        // which is how a style picked in onItemClick reaches them.
        int textColor = PatternLockSettings.getNumLockTextColor(this);
        textColorPanel.setColor(textColor);

        ((TextView)findViewById(R.id.title_number_bg_color)).setTextColor(textColor);
        ((TextView)findViewById(R.id.title_number_button_style)).setTextColor(textColor);
        ((TextView)findViewById(R.id.title_number_text_color)).setTextColor(textColor);

        ((TextView)findViewById(R.id.keypad1_button)).setTextColor(textColor);
        ((TextView)findViewById(R.id.keypad1_button)).setBackground(PatternLockSettings.getSelector(this));
        ((TextView)findViewById(R.id.keypad2_button)).setTextColor(textColor);
        ((TextView)findViewById(R.id.keypad2_button)).setBackground(PatternLockSettings.getSelector(this));
        ((TextView)findViewById(R.id.keypad3_button)).setTextColor(textColor);
        ((TextView)findViewById(R.id.keypad3_button)).setBackground(PatternLockSettings.getSelector(this));

        ((AppCompatImageView)findViewById(R.id.back_btn)).getDrawable().setTint(textColor);
    }

    /**
     * Saves the tapped position as the button-style index, then rebinds the list and repaints the
     * sample keys from the new setting.
     */
    @Override
    public void onItemClick(View view, int i)
    {
        PatternLockSettings.setNumLockButtnResIndex(this, i);
        adapter.notifyDataSetChanged();
        applyColors();
    }

    @Override
    public void onColorSelected(int dialogId, int color)
    {
        // Any id other than 1 is treated as the text colour, so id 2 from the text button lands in
        // the else branch.
        if(dialogId == 1)
        {
            PatternLockSettings.setNumLockBgColor(this, color);
            applyColors();
        }
        else
        {
            PatternLockSettings.setNumLockTextColor(this, color);
            applyColors();
        }
    }

    /**
     * Closing the picker without a choice stores nothing.
     */
    @Override public void onDialogDismissed(int dialogId) {}

    void goBack()
    {
        // The AppSettings skin-when-locking flag picks the exit: when set the screen only
        // finishes, when clear the main screen's login session is reset before finishing.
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
        // The ids passed to showColorDialog must match the branches in onColorSelected: 1 for
        // background, 2 for text.
        switch (v.getId())
        {
            case R.id.back_btn:
                goBack();
                break;
            case R.id.btn_number_bg_color:
                showColorDialog(1, PatternLockSettings.getNumLockBgColor(this));
                break;
            case R.id.btn_number_text_color:
                showColorDialog(2, PatternLockSettings.getNumLockTextColor(this));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_number_settings);

        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.btn_number_bg_color).setOnClickListener(this);
        findViewById(R.id.btn_number_text_color).setOnClickListener(this);

        bgColorPanel  = findViewById(R.id.color_pane_number_bg);
        textColorPanel  = findViewById(R.id.color_pane_number_text);

        RecyclerView recyclerView = findViewById(R.id.number_button_style_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new NumberButtonAdapter(this, this);
        recyclerView.setAdapter(adapter);
        // applyColors needs both colour panels found above, so it runs only after they are
        // assigned.
        applyColors();

        // Reset before the banner is queued; until the posted task creates the AdView, onResume
        // and onPause see null and skip it.
        adView = null;
        initBanner();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the AdView only if the banner task ran.
        if (adView != null)
            adView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back runs goBack, and the key event is still passed on to the superclass handler.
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
