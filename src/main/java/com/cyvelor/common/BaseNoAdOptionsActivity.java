/*
 * Base activity that shows a list of options under a toolbar, with no ad area. Subclasses call
 * addOption after onCreate has built the adapter, choosing which of six option codes appear and in
 * what order. The adapter asks the activity for each row's icon and title and sends taps back to
 * onOptionClicked. Language, feedback, share, rate and about go through MaterialDialogs and
 * ReviewPrompt, while privacy opens the subclass's policy URL. The colour setters work on views
 * from activity_base_no_ad_options, so they need onCreate to have run.
 */
package com.cyvelor.common;

import android.content.ActivityNotFoundException;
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

import com.cyvelor.common.customdialog.R;
import com.cyvelor.common.materialdlg.MaterialDialogs;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import helper.ReviewPrompt;

// This activity allow options without ad view
public abstract class BaseNoAdOptionsActivity extends LanguageActivity {

    /**
     * Option codes kept in the adapter. Any code outside 0 to 5 falls to the language case in the
     * icon, title and click switches.
     */
    protected static final int OPTION_LANGUAGE = 0;
    protected static final int OPTION_FEEDBACK = 1;
    protected static final int OPTION_SHARE = 2;
    protected static final int OPTION_RATE = 3;
    protected static final int OPTION_PRIVACY = 4;
    protected static final int OPTION_ABOUT = 5;

    /**
     * Set in onCreate. Before then addOption quietly does nothing, and the tint setters need it to
     * be non-null.
     */
    protected NoAdOptionsAdapter optionsAdapter;

    /**
     * Toolbar navigation simply finishes this activity instead of moving to a parent screen.
     */
    private void onNavigateUp(View v) {
        finish();
    }

    protected void addOption(int option) {
        if (optionsAdapter != null) optionsAdapter.addOption(option);
    }

    /**
     * Subclasses give the address that OPTION_PRIVACY opens through openUrl.
     */
    protected abstract String getPolicyUrl();

    /**
     * Subclass text passed to the about dialog together with the contact email.
     */
    protected abstract String getShareSubject();

    /**
     * Used by both feedback and about. Being package-private, only classes in this package can
     * override it.
     */
    String getContactEmail() {
        return "contact@mail.example";
    }

    /**
     * The default label shares the language case, so an unknown code such as 7 shows the language
     * icon.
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
     * Looked up from resources on every bind, not cached.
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
     * Runs on each row tap through the adapter. Subclasses can override it to handle extra codes
     * and call up for the rest. The rate dialog gets null as its second argument.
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

        setContentView(R.layout.activity_base_no_ad_options);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The lambda forwards navigation taps to onNavigateUp.
        toolbar.setNavigationOnClickListener(v -> onNavigateUp(v));

        // The adapter starts empty; rows appear only for codes added afterwards through addOption.
        optionsAdapter = new NoAdOptionsAdapter(this);

        RecyclerView recyclerView = findViewById(R.id.options_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL);
        // A custom drawable replaces the default divider drawn between rows.
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recycler_view_divider));
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(optionsAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Holds the icon and title views of one row_options row so binding does not look them up
     * again.
     */
    static class NoAdOptionsViewHolder extends RecyclerView.ViewHolder {

        protected AppCompatImageView iconView;
        protected AppCompatTextView titleView;

        public NoAdOptionsViewHolder(View v) {
            super(v);
            iconView = v.findViewById(R.id.img_optoin);
            titleView = v.findViewById(R.id.tv_option);
        }
    }

    /**
     * Keeps option codes in insertion order, duplicates included, one row per entry. addOption and
     * clearOptions make no notify call, so the RecyclerView shows such changes only on its next
     * full bind.
     */
    protected static class NoAdOptionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<Integer> options = new ArrayList<>();
        /**
         * The SoftReference lets the activity be collected while the adapter remains; once it is
         * gone, binds and clicks do nothing.
         */
        SoftReference<BaseNoAdOptionsActivity> activityRef;
        /**
         * Opaque grey ARGB default for icons and titles until setTintColor is called.
         */
        private int tintColor = 0xff606060;

        public NoAdOptionsAdapter(BaseNoAdOptionsActivity activity) {
            activityRef = new SoftReference<>(activity);
        }

        /**
         * Forwards the tap only while the activity is still reachable.
         */
        private void onOptionItemClick(int option, View v) {
            BaseNoAdOptionsActivity activity = activityRef.get();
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
         * Only rows bound after this call use the new colour; rows already on screen keep the old
         * one until rebound.
         */
        public void setTintColor(int color) {
            this.tintColor = color;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            BaseNoAdOptionsActivity activity = activityRef.get();
            // With the activity gone the row is left as inflated, with no icon, title or click
            // listener.
            if (activity == null) return;
            int option = options.get(position);
            NoAdOptionsViewHolder optionsHolder = (NoAdOptionsViewHolder) holder;
            optionsHolder.iconView.setImageResource(activity.getOptionIcon(option));
            optionsHolder.titleView.setText(activity.getOptionTitle(option));
            // The icon is tinted only where ReviewPrompt reports tint support, while the title
            // colour is always set.
            if (ReviewPrompt.isTintSupported()) optionsHolder.iconView.getDrawable().setTint(tintColor);
            optionsHolder.titleView.setTextColor(tintColor);
            // The lambda captures this row's code, and rebinding a recycled holder replaces its
            // listener.
            optionsHolder.itemView.setOnClickListener(v -> onOptionItemClick(option, v));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView adds the row to its parent itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_options, parent, false);
            return new NoAdOptionsViewHolder(v);
        }
    }

    /**
     * Starts a view intent for the URL. When no app can handle it, a long toast asks for a browser
     * and the stack trace is printed.
     */
    void openUrl(String url) {
        try {
            // open url directly
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "No application can handle this request."
                    + " Please install a webbrowser", Toast.LENGTH_LONG).show();
            ex.printStackTrace();
        }
    }

    /**
     * Sets the root background from a drawable or colour resource.
     */
    protected void setParentBackground(int resId) {
        findViewById(R.id.parent_layout).setBackgroundResource(resId);
    }

    /**
     * Resolves the colour resource to an int before handing it to the adapter.
     */
    protected void setOptionTintFromResource(int resId) {
        optionsAdapter.setTintColor(getResources().getColor(resId));
    }

    protected void setOptionTint(int color) {
        optionsAdapter.setTintColor(color);
    }

    /**
     * Same as setAppBarColorsRaw but takes a colour resource for the title and navigation icon.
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
     * Any failure, including a missing support action bar, is swallowed, and the title stays as it
     * was.
     */
    protected void setTitleRes(int resId) {
        try {
            getSupportActionBar().setTitle(resId);
        } catch (Throwable t) {
        }
    }
}
