/*
 * Shows a dialog with caller-supplied text above a looping demo that scrolls a three-row app list,
 * presses the row of the given app, then plays a touch animation. The fragment carries the dialog
 * id, text, app name and icon through a bundle, builds a NeedToScrollPermissionLayoutWrapper as
 * the dialog content, and reports OK, cancel and back to a ConfirmationDialogCallback held through
 * a SoftReference. The wrapper chains its stages through animator listeners, and a delayed
 * runnable restarts the first stage. The OK, cancel and back handlers and onDestroyView each call
 * the wrapper's release and null the field, so whichever runs later skips it.
 */
package com.cyvelor.common.customdialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.Animatable2Compat;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NeedToScrollPermissionDialogFragment extends DialogFragment {
    /**
     * Bundle keys shared by newInstance, saveToBundle and initFromBundle, so the same four values
     * go out and come back under the same names.
     */
    private static final String DLG_ID = "dlg_id";
    private static final String DLG_TEXT = "dlg_text";
    private static final String DLG_APP_NAME = "dlg_app_name";
    private static final String DLG_ICON_ID = "dlg_icon_id";
    String text;
    String appName;
    int iconId;
    protected int mDialogId;
    /**
     * Label resources for the two buttons; onCreateDialog leaves a button out when its id is -1.
     * Being protected, a subclass may change them before the dialog is created.
     */
    protected int mOkId = R.string.common_dialog_ok;
    protected int mCancelId = R.string.common_dialog_cancel;

    /**
     * A soft reference can be cleared by the garbage collector, so every use checks get() for null
     * before calling it.
     */
    SoftReference<ConfirmationDialogCallback> callbackRef;
    NeedToScrollPermissionLayoutWrapper needToScrollPermissionWrapper;

    /**
     * The bundle is read straight into fields rather than set as fragment arguments, so after
     * recreation these values return only through onSaveInstanceState. The callback is not in the
     * bundle; onCreateDialog falls back to the activity when the reference is empty.
     */
    public static NeedToScrollPermissionDialogFragment newInstance(int dialogId, String text, String appName, int icon, ConfirmationDialogCallback callback) {
        NeedToScrollPermissionDialogFragment frag = new NeedToScrollPermissionDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(DLG_ID, dialogId);
        bundle.putString(DLG_TEXT, text);
        bundle.putString(DLG_APP_NAME, appName);
        bundle.putInt(DLG_ICON_ID, icon);
        frag.initFromBundle(bundle);
        frag.setCallBack(callback);
        return frag;
    }

    void setCallBack(ConfirmationDialogCallback callback){
        this.callbackRef = new SoftReference<>(callback);
    }

    /**
     * Mirrors saveToBundle key for key; a key that is absent reads as 0 for the ints and null for
     * the strings.
     */
    void initFromBundle(Bundle save) {
        mDialogId = save.getInt(DLG_ID);
        text = save.getString(DLG_TEXT);
        appName = save.getString(DLG_APP_NAME);
        iconId = save.getInt(DLG_ICON_ID);
    }

    void saveToBundle(Bundle save) {
        save.putInt(DLG_ID, mDialogId);
        save.putString(DLG_TEXT, text);
        save.putString(DLG_APP_NAME, appName);
        save.putInt(DLG_ICON_ID, iconId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveToBundle(outState);
    }

    // A dialog closed by a rotation or from outside stops its demo loop here too.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (needToScrollPermissionWrapper != null) {
            needToScrollPermissionWrapper.release();
            needToScrollPermissionWrapper = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the newInstance callback is gone, so the hosting activity is used if it
        // implements the callback interface; otherwise the buttons report nothing.
        if (callbackRef == null || callbackRef.get() == null) {
            if (getActivity() instanceof ConfirmationDialogCallback) {
                callbackRef = new SoftReference<>((ConfirmationDialogCallback) getActivity());
            }
        }
        // Must run before the wrapper is built, because the wrapper constructor reads text,
        // appName and iconId.
        if (savedInstanceState != null) {
            initFromBundle(savedInstanceState);
        }
        // A fresh wrapper is built each time the dialog is created, and its constructor starts the
        // demo at once.
        needToScrollPermissionWrapper = new NeedToScrollPermissionLayoutWrapper(getContext(), text, appName, iconId);
        CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                .setContentView(needToScrollPermissionWrapper.getMainView())
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START)
        ;
        if ( mOkId != -1) {
            builder.setStartButton(mOkId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callbackRef != null && callbackRef.get() != null) {
                                // The callback gets the content view, or null if the wrapper has
                                // already been released; it is called before release so the view
                                // is still passed.
                                callbackRef.get().onConfirmationDialogOkClicked(mDialogId, needToScrollPermissionWrapper != null?needToScrollPermissionWrapper.mainView:null);
                            }
                            if (needToScrollPermissionWrapper != null) {
                                needToScrollPermissionWrapper.release();
                                needToScrollPermissionWrapper = null;
                            }
                        }
                    }
            );
        }
        if ( mCancelId != -1) {
            builder.setEndButton(mCancelId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (callbackRef != null && callbackRef.get() != null) {
                                // Same order as OK: report the cancel with the view first, then
                                // stop the demo and drop the wrapper.
                                callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, needToScrollPermissionWrapper != null?needToScrollPermissionWrapper.mainView:null);
                            }
                            if (needToScrollPermissionWrapper != null) {
                                needToScrollPermissionWrapper.release();
                                needToScrollPermissionWrapper = null;
                            }
                        }
                    }
            );
        }
        final Dialog dialog = builder
                .create();
        // Back is routed through the cancel callback here instead of the dialog's own cancel
        // handling, so the callback hears about it.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                    @Override
                                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                            if (callbackRef != null && callbackRef.get() != null) {
                                                callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, needToScrollPermissionWrapper != null?needToScrollPermissionWrapper.mainView:null);
                                            }
                                            if (needToScrollPermissionWrapper != null) {
                                                needToScrollPermissionWrapper.release();
                                                needToScrollPermissionWrapper = null;
                                            }
                                            dialog.dismiss();
                                        }
                                        // Only back is consumed: it reports a cancel and
                                        // dismisses the dialog itself. Other keys keep their
                                        // normal handling.
                                        return keyCode == KeyEvent.KEYCODE_BACK;
                                    }
                                }
        );
        // Touches outside do not close the dialog, leaving the two buttons and back as the ways
        // out.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Builds the dialog content and runs the demo loop: scroll the list for 1300 ms, shrink and
     * regrow the hand for 800 ms while selecting the app row, swap to the second view and play the
     * vector drawable, then wait 1000 ms and start over.
     */
    static class NeedToScrollPermissionLayoutWrapper {
        private View mainView;

        RecyclerView mStep1;
        Step1Adapter mStep1Adapter;
        ValueAnimator mAnim1Step1;
        ValueAnimator mAnim2Step1;
        View mStep2;
        View hand;
        int mScrollHeight;
        private ImageView mAnimImageView;
        AnimatedVectorDrawableCompat mAnimStep2;
        public NeedToScrollPermissionLayoutWrapper(Context context, String text, String appName, int iconId) {
            mainView = LayoutInflater.from(context).inflate(R.layout.needscroll_permission_dlg, null);
            TextView permissionTitle = mainView.findViewById(R.id.permission_title);
            permissionTitle.setText(text);
            mStep1 = mainView.findViewById(R.id.step1);
            mStep2 = mainView.findViewById(R.id.step2);
            mScrollHeight = context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height);
            // The second view stays hidden until the press stage ends.
            mStep2.setVisibility(View.GONE);
            TextView tvAppName = mainView.findViewById(R.id.app_name);
            tvAppName.setText(appName);
            ImageView ivIcon = mainView.findViewById(R.id.app_icon);
            ivIcon.setImageResource(iconId);

            mAnimImageView = mainView.findViewById(R.id.anim_image);
            mAnimStep2 = AnimatedVectorDrawableCompat.create(context, R.drawable.touch_open_anim);
            mAnimImageView.setImageDrawable(mAnimStep2);
            // When the drawable finishes, the loop restarts after a one-second pause. The null
            // check stops a released wrapper from scheduling another round.
            mAnimStep2.registerAnimationCallback(new Animatable2Compat.AnimationCallback() {
                @Override
                public void onAnimationEnd(Drawable drawable) {
                    if (mAnimImageView == null) {
                        return;
                    }
                    mAnimImageView.postDelayed(mRunnable, 1000);
                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mStep1.setLayoutManager(layoutManager);
            mStep1Adapter = new Step1Adapter(context, appName, iconId);
            mStep1.setAdapter(mStep1Adapter);
            // Animates the list offset from 0 to minus the scroll height; with a height of 120 px
            // the first row ends 120 px above the list top.
            mAnim1Step1 = ValueAnimator.ofInt(0, -context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height));
            mAnim1Step1.setDuration(1300);
            // Scale values run 20 to 10 to 20; divided by 20 in the update listener this gives
            // scale 1.0, 0.5, 1.0.
            mAnim2Step1 = ValueAnimator.ofInt(20, 10, 20);
            mAnim2Step1.setDuration(800);
            mAnim2Step1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mAnimImageView == null) {
                        return;
                    }
                    // Ends the press stage: the list hides, the second view appears after a 10 ms
                    // post, the drawable starts, and the row highlight is cleared for the next
                    // round.
                    mStep1.setVisibility(View.INVISIBLE);
                    mAnimImageView.postDelayed( ()-> mStep2.setVisibility(View.VISIBLE), 10);
                    mAnimStep2.start();
                    mStep1Adapter.setSelectedPos(-1);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            mAnim1Step1.addUpdateListener(animation -> {
                // scroll the list up by the animated offset
                int dy = (int) animation.getAnimatedValue();
                LinearLayoutManager layoutManager1 = (LinearLayoutManager) mStep1.getLayoutManager();
                layoutManager1.scrollToPositionWithOffset(0,  dy);
            });
            mAnim1Step1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Looked up from the whole content each round and may be null; the update
                    // listener only scales it when it is found.
                    hand = mainView.findViewById(R.id.hand);
                    // The last round's listener is dropped, so each round scales the hand once.
                    mAnim2Step1.removeAllUpdateListeners();
                    mAnim2Step1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (mAnimImageView == null) {
                                return;
                            }
                            if (animation == null) {
                                return;
                            }
                            int scale = (int)animation.getAnimatedValue();
                            if (hand != null) {
                                hand.setScaleX(scale/20f);
                                hand.setScaleY(scale/20f);
                            }
                            // At the animated value 10, the smallest scale, the app row at
                            // position 1 is highlighted.
                            if (scale == 10) {
                                mStep1Adapter.setSelectedPos(1);
                            }
                        }
                    });
                    mAnim2Step1.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            // The first round starts as soon as the content is built, before the dialog is shown.
            mAnim1Step1.start();
        }

        /**
         * Restarts the scroll stage and swaps the second view back out for the list. Any exception
         * is swallowed, including a NullPointerException when release has already nulled the
         * scroll animator.
         */
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mAnim1Step1.start();
                    mStep2.setVisibility(View.GONE);
                    mStep1.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }
        };

        /**
         * Fixed three-row list: a screenshot app, the caller's app at index 1, and a voice
         * recorder app. Only the middle row uses the self layout and can show a selected state.
         */
        public class Step1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            Context mContext;
            List<Step1Model> data = new ArrayList<>();

            final int SELF_INDEX = 1;

            /**
             * -1 means no row is selected.
             */
            int mSelectedPos = -1;

            public Step1Adapter(Context context, String appName, int iconId) {
                mContext = context;
                data.add(new Step1Model(R.mipmap.screenshot_logo, mContext.getResources().getString(R.string.screenshot_app_name)));
                data.add(new Step1Model(iconId, appName));
                data.add(new Step1Model(R.mipmap.voice_recorder_logo, mContext.getResources().getString(R.string.voice_recorder_app_name)));
            }

            /**
             * Refreshes only on a change to or from -1: -1 to 1 refreshes row 1, and 1 to -1
             * refreshes row 1 again. A change from one real position to another updates the field
             * but refreshes nothing.
             */
            public void setSelectedPos(int pos) {
                int lastPos = mSelectedPos;
                mSelectedPos = pos;
                if ((lastPos == -1) && (pos != -1)) {
                    notifyItemChanged(pos);
                } else if ((pos == -1) && (lastPos != -1)){
                    notifyItemChanged(lastPos);
                }
            }

            @Override
            public long getItemId(int position) {
                // Defers to the base class; the adapter never enables stable ids.
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // Type 0 comes from getItemViewType for SELF_INDEX; every other row gets the other
                // layout.
                if (viewType == 0) {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.permission_scroll_item_self, parent, false);
                    return new Step1Adapter.SelfItemHolder(itemView);
                } else {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.permission_scroll_item_other, parent, false);
                    return new Step1Adapter.OtherItemHolder(itemView);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
                // The casts hold because getItemViewType and onCreateViewHolder use the same type
                // mapping.
                if (getItemViewType(position) == 0) {
                    onBindSelfViewHolder((SelfItemHolder)holder, position);
                } else {
                    onBindOtherViewHolder((OtherItemHolder)holder, position);
                }
            }

            /**
             * Other rows show only name and icon and ignore the selection.
             */
            private void onBindOtherViewHolder(OtherItemHolder holder, @SuppressLint("RecyclerView") final int position) {
                Step1Model model = data.get(position);
                holder.mTitle.setText( model.name);
                holder.mIcon.setImageResource(model.icon);
            }

            private void onBindSelfViewHolder(SelfItemHolder holder, @SuppressLint("RecyclerView") final int position) {
                Step1Model model = data.get(position);
                holder.mTitle.setText( model.name);
                holder.mIcon.setImageResource(model.icon);
                // Both branches set the state explicitly, so a recycled holder never keeps a stale
                // selection.
                if (mSelectedPos == position) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }
            }

            @Override
            public int getItemCount() {
                return data.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Maps position 1 to view type 0 and every other position to 1.
                if (position == SELF_INDEX) {
                    return 0;
                } else {
                    return 1;
                }
            }

            class SelfItemHolder extends RecyclerView.ViewHolder {

                ImageView mIcon;
                TextView mTitle;
                /**
                 * Looks up the hand view inside the self row layout.
                 */
                ImageView mHand;

                SelfItemHolder(View itemView) {
                    super(itemView);

                    mIcon = itemView.findViewById(R.id.icon);
                    mTitle = itemView.findViewById(R.id.name);
                    mHand = itemView.findViewById(R.id.hand);

                }
            }

            class OtherItemHolder extends RecyclerView.ViewHolder {

                ImageView mIcon;
                TextView mTitle;

                OtherItemHolder(View itemView) {
                    super(itemView);

                    mIcon = itemView.findViewById(R.id.icon);
                    mTitle = itemView.findViewById(R.id.name);

                }
            }

            /**
             * One list row: an icon resource id and a display name.
             */
            class Step1Model {
                int icon;
                String name;

                public Step1Model(int icon, String name) {
                    this.icon = icon;
                    this.name = name;
                }
            }
        }

        public View getMainView() {
            return mainView;
        }

        /**
         * Stops only animators that are running and nulls those. Listeners are removed before
         * cancel, because ValueAnimator.cancel still delivers an end event that would otherwise
         * start the next stage.
         */
        public void release() {
            if ((mAnim1Step1 != null) && (mAnim1Step1.isRunning())) {
                mAnim1Step1.removeAllUpdateListeners();
                mAnim1Step1.removeAllListeners();
                mAnim1Step1.cancel();
                mAnim1Step1 = null;
            }
            if ((mAnimStep2 != null) && (mAnimStep2.isRunning())) {
                // Callbacks are cleared before stop so that stopping does not post another
                // restart.
                mAnimStep2.clearAnimationCallbacks();
                mAnimStep2.stop();
                mAnimStep2 = null;
            }
            if ((mAnim2Step1 != null) && (mAnim2Step1.isRunning())) {
                mAnim2Step1.removeAllListeners();
                mAnim2Step1.removeAllUpdateListeners();
                mAnim2Step1.cancel();
                mAnim2Step1 = null;
            }
            if (mAnimImageView != null) {
                // Drops any pending restart. Nulling the view also makes the remaining listeners
                // return early, because each of them checks this field first.
                mAnimImageView.removeCallbacks(mRunnable);
                mAnimImageView = null;
            }
        }
    }
}
