/*
 * Base activity that shows a list of options under a toolbar and can also show one Google Mobile
 * Ads native ad in an ad container. Subclasses call addOption after onCreate to choose among six
 * option codes. The adapter gets each row's icon and title from the activity and sends taps to
 * onOptionClicked, which opens dialogs or the policy URL. Both native ad loaders request one ad,
 * fill and style native_ad_view through NativeAdHelper and reveal ad_container. The loaded ad is
 * kept in nativeAd and destroyed when it is replaced or in onDestroy. The colour setters need
 * onCreate to have run.
 */
package com.cyvelor.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelor.admoblib.NativeAdHelper;
import com.cyvelor.admoblib.R;
import com.cyvelor.common.materialdlg.MaterialDialogs;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import helper.ReviewPrompt;

public abstract class BaseOptionsActivity extends LanguageActivity {

    /**
     * Option codes stored in the adapter. Unknown values fall to the language case in the icon,
     * title and click switches.
     */
    protected static final int OPTION_LANGUAGE = 0;
    protected static final int OPTION_FEEDBACK = 1;
    protected static final int OPTION_SHARE = 2;
    protected static final int OPTION_RATE = 3;
    protected static final int OPTION_PRIVACY = 4;
    protected static final int OPTION_ABOUT = 5;

    /**
     * Created in onCreate. Before that, addOption is ignored, while clearOptions and the tint
     * setters need it to be non-null.
     */
    protected OptionsAdapter optionsAdapter;
    /**
     * The single native ad being shown, shared by both loaders. A newly arrived ad destroys the
     * one held here before taking its place.
     */
    NativeAd nativeAd;

    /**
     * Navigation taps close this activity rather than moving to a parent screen.
     */
    private void onNavigateUp(View v) {
        finish();
    }

    protected void addOption(int option) {
        if (optionsAdapter != null) optionsAdapter.addOption(option);
    }

    /**
     * Empties the list without notifying the RecyclerView, so rows on screen change only on the
     * next full bind.
     */
    protected void clearOptions() {
        optionsAdapter.clearOptions();
    }

    /**
     * Subclasses give the URL that OPTION_PRIVACY opens.
     */
    protected abstract String getPolicyUrl();

    /**
     * Subclass text passed to the about dialog.
     */
    protected abstract String getShareSubject();

    /**
     * Protected, so subclasses anywhere can supply their own address for feedback and the about
     * dialog.
     */
    protected String getContactEmail() {
        return "contact@mail.example";
    }

    /**
     * Unknown codes share the language case; for example, code 9 gets the language icon.
     */
    protected int getOptionIcon(int option) {
        switch (option) {
            case OPTION_LANGUAGE:
            default:
                return R.drawable.ic_language;
            case OPTION_FEEDBACK:
                return R.drawable.ic_feedback;
            case OPTION_SHARE:
                return R.drawable.ic_share;
            case OPTION_RATE:
                return R.drawable.ic_star;
            case OPTION_PRIVACY:
                return R.drawable.privacy_policy;
            case OPTION_ABOUT:
                return R.drawable.ic_info;
        }
    }

    /**
     * Titles are read from resources on each bind, not cached.
     */
    protected String getOptionTitle(int option) {
        switch (option) {
            case OPTION_LANGUAGE:
            default:
                return getResources().getString(R.string.change_language);
            case OPTION_FEEDBACK:
                return getResources().getString(R.string.common_feedback);
            case OPTION_SHARE:
                return getResources().getString(R.string.common_share);
            case OPTION_RATE:
                return getResources().getString(R.string.common_dialog_rate_us);
            case OPTION_PRIVACY:
                return getResources().getString(R.string.privacy_policy);
            case OPTION_ABOUT:
                return getResources().getString(R.string.common_about);

        }
    }

    /**
     * Called by the adapter for each tap. Subclasses may override it to add codes and defer to
     * this switch for the rest.
     */
    protected void onOptionClicked(int option) {
        switch (option) {
            case OPTION_LANGUAGE:
            default:
                MaterialDialogs.showLanguageDialog(this);
                break;
            case OPTION_FEEDBACK:
                ReviewPrompt.sendFeedback(this, getContactEmail());
                break;
            case OPTION_SHARE:
                ReviewPrompt.shareApp(this);
                break;
            case OPTION_RATE:
                ReviewPrompt.showRateDialog(this, null);
                break;
            case OPTION_PRIVACY:
                openUrl(getPolicyUrl());
                break;
            case OPTION_ABOUT:
                ReviewPrompt.showAboutDialog(this, getShareSubject(), getContactEmail());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_options);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The lambda sends navigation taps to onNavigateUp.
        toolbar.setNavigationOnClickListener(v -> onNavigateUp(v));

        // The adapter holds this activity only through a SoftReference and starts with no options.
        optionsAdapter = new OptionsAdapter(this);

        RecyclerView recyclerView = findViewById(R.id.options_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // A custom divider drawable is set for the vertical list.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(optionsAdapter);
    }

    @Override
    protected void onDestroy() {
        // Releases the held ad before the activity goes away. Ads that arrive after this are
        // destroyed by the load callback's own state check.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        super.onDestroy();
    }

    /**
     * Caches the icon and title views of one row_options row.
     */
    static class OptionsViewHolder extends RecyclerView.ViewHolder {

        protected AppCompatImageView iconView;
        protected AppCompatTextView titleView;

        public OptionsViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.img_optoin);
            titleView = v.findViewById(R.id.tv_option);
        }
    }

    /**
     * One row per stored code, in insertion order and with duplicates allowed. Clicks and binds
     * reach the activity through a SoftReference.
     */
    protected static class OptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Integer> options = new ArrayList<>();
        SoftReference<BaseOptionsActivity> activityRef;
        /**
         * Opaque grey ARGB default used until setTintColor is called.
         */
        private int tintColor = 0xff606060;

        public OptionsAdapter(BaseOptionsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        /**
         * The tap reaches the activity only if the SoftReference still holds it.
         */
        private void onOptionItemClick(int option, View v) {
            BaseOptionsActivity activity = activityRef.get();
            if (activity != null) {
                activity.onOptionClicked(option);
            }
        }

        @Override
        public int getItemCount() {
            return options.size();
        }

        public void addOption(int option) {
            options.add(option);
        }

        public void clearOptions() {
            options.clear();
        }

        /**
         * Affects rows bound after the call; rows already visible keep their colour until rebound.
         */
        public void setTintColor(int color) {
            this.tintColor = color;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseOptionsActivity activity = activityRef.get();
            // With the activity collected the row stays as inflated, without an icon, title or
            // listener.
            if (activity == null) return;
            int option = options.get(position);
            OptionsViewHolder optionsHolder = (OptionsViewHolder) holder;
            optionsHolder.iconView.setImageResource(activity.getOptionIcon(option));
            optionsHolder.titleView.setText(activity.getOptionTitle(option));
            // The icon is tinted only where ReviewPrompt reports tint support; the title colour is
            // set every time.
            if (ReviewPrompt.isTintSupported()) optionsHolder.iconView.getDrawable().setTint(tintColor);
            optionsHolder.titleView.setTextColor(tintColor);
            // Each bind sets a new listener that captures this row's code, so recycled holders
            // never keep a stale one.
            optionsHolder.itemView.setOnClickListener(v -> onOptionItemClick(option, v));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_options, parent, false);
            return new OptionsViewHolder(v);
        }
    }

    /**
     * Any exception while starting the view intent, not only a missing handler, ends in the
     * no_apps_to_handle toast.
     */
    void openUrl(String url) {
        try {
            // open url directly
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.no_apps_to_handle, Toast.LENGTH_LONG).show();
        }
    }

    // Load and show native ad
    protected void loadNativeAd(String adUnitId, int adBackgroundColor, int titleTextColor, int descriptionTextColor, int cornerRadius, int buttonColor, int buttonTextColor) {
        // adUnitId is the ad unit id given to the loader.
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        // Runs when an ad arrives. If the activity is destroyed, finishing or being recreated for
        // a configuration change, the ad is destroyed at once instead of being shown in a window
        // that is going away.
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }

                // Destroying the earlier ad first means repeated loads keep only one live ad.
                if (nativeAd != null) nativeAd.destroy();
                nativeAd = ad;
                // Both views are found in the current layout, and the container is made visible
                // only after the ad has been filled and styled.
                ViewGroup container = findViewById(R.id.ad_container);
                NativeAdView nativeAdView =
                        findViewById(R.id.native_ad_view);
                // Populate the NativeAdView with data from the NativeAd.
                NativeAdHelper.populateNativeAdView(ad, nativeAdView);
                // Styling uses the colours and corner radius passed to this method, so each call
                // can restyle the same view.
                NativeAdHelper.styleNativeAdView(BaseOptionsActivity.this, nativeAdView, adBackgroundColor, titleTextColor, descriptionTextColor, cornerRadius, buttonColor, buttonTextColor);
                container.setVisibility(View.VISIBLE);
                container.requestLayout();
            }
        });

        // Video in the native ad starts with sound on.
        VideoOptions videoOptions = new com.google.android.gms.ads.VideoOptions.Builder()
                .setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // A load failure is ignored, so the ad container is left as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();

        // Each call sends exactly one request. On a device registered for test ads a short toast
        // says so, which helps check the test setup.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        if (adRequest.isTestDevice(this)) Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
    }

    // Load and show native ad
    protected void loadNativeAdSecondary(String adUnitId, int adBackgroundColor, int titleTextColor, int descriptionTextColor, int cornerRadius, int buttonColor, int buttonTextColor) {
        // Follows the same flow as loadNativeAd and writes the same nativeAd field and
        // ad_container. When both loaders run, the ad that arrives last is the one shown.
        AdLoader.Builder builder = new AdLoader.Builder(this, adUnitId);
        builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd ad) {
                // Ads arriving while the activity is ending or changing configuration are
                // destroyed rather than shown.
                if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                    ad.destroy();
                    return;
                }

                // The previous ad is released before this one is stored, keeping a single live ad.
                if (nativeAd != null) nativeAd.destroy();

                nativeAd = ad;
                ViewGroup container = findViewById(R.id.ad_container);
                NativeAdView nativeAdView =
                        findViewById(R.id.native_ad_view);
                // Populate the NativeAdView with data from the NativeAd.
                NativeAdHelper.populateNativeAdView(ad, nativeAdView);
                // Applies the caller's colours and radius to the shared native_ad_view.
                NativeAdHelper.styleNativeAdView(BaseOptionsActivity.this, nativeAdView, adBackgroundColor, titleTextColor, descriptionTextColor, cornerRadius, buttonColor, buttonTextColor);
                container.setVisibility(View.VISIBLE);
                container.requestLayout();
            }
        });

        // Video starts unmuted, as in loadNativeAd.
        VideoOptions videoOptions = new com.google.android.gms.ads.VideoOptions.Builder()
                .setStartMuted(false).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        // Failures are dropped without a retry; the container keeps its current state.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).build();

        // One request per call, with the same test-device toast as loadNativeAd.
        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
        if (adRequest.isTestDevice(this)) Toast.makeText(this, "is test", Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the root background from a drawable or colour resource.
     */
    protected void setParentBackground(int resId) {
        findViewById(R.id.parent_layout).setBackgroundResource(resId);
    }

    /**
     * Resolves the colour resource to an int before storing it in the adapter.
     */
    protected void setOptionTintFromResource(int resId) {
        optionsAdapter.setTintColor(getResources().getColor(resId));
    }

    protected void setOptionTint(int color) {
        optionsAdapter.setTintColor(color);
    }

    /**
     * Same as setAppBarColorsRaw, but the title and icon colour come from a colour resource.
     */
    protected void setAppBarColors(int parentBackgroundResId, int textColorResId) {
        View parentBar = findViewById(R.id.appbar_layout);
        parentBar.setBackgroundResource(parentBackgroundResId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(getResources().getColor(textColorResId));
        // The navigation icon is tinted only where ReviewPrompt reports tint support.
        if (ReviewPrompt.isTintSupported())
            toolbar.getNavigationIcon().setTint(getResources().getColor(textColorResId));
    }

    protected void setAppBarColorsRaw(int parentBackgroundResId, int textColor) {
        View parentBar = findViewById(R.id.appbar_layout);
        parentBar.setBackgroundResource(parentBackgroundResId);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(textColor);
        if (ReviewPrompt.isTintSupported())
            toolbar.getNavigationIcon().setTint(textColor);
    }

    /**
     * Failures such as a missing support action bar are swallowed, leaving the title unchanged.
     */
    protected void setTitleRes(int resId) {
        try {
            getSupportActionBar().setTitle(resId);
        } catch (Throwable t) {
        }
    }
}
