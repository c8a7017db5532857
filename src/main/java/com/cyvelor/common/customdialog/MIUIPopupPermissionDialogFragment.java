/*
 * Shows a confirmation dialog whose body is a looping guide animation over two lists: first a list
 * of three settings scrolls and a hand presses the middle row, then a second list of two options
 * appears and a hand presses the lower one. The fragment builds the dialog, sends the two buttons
 * and the back key to a callback along with the dialog id, and releases the animation when a
 * button or back ends the dialog or its view is destroyed. The wrapper chains three ValueAnimators
 * through their end listeners and starts each new round with a Runnable posted after a one-second
 * pause. Because of this, release has to cancel the running animators and also remove that posted
 * restart. Both adapters follow one rule: position 1 is the row that gets highlighted, and it is
 * redrawn only when its selection turns on or off.
 */
package com.cyvelor.common.customdialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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

import java.lang.ref.SoftReference;

/**
 * A DialogFragment that keeps its dialog id across recreation through the saved state. It holds
 * its callback softly, and if that callback is lost it uses the host activity instead, provided
 * the activity implements the callback.
 */
public class MIUIPopupPermissionDialogFragment extends DialogFragment {

    /**
     * Bundle key for the dialog id in the instance state.
     */
    private static final String DLG_ID = "dlg_id";

    /**
     * String resources for the start and end buttons; -1 in either one leaves that button out of
     * the dialog.
     */
    protected int mOkId = R.string.common_dialog_ok, mCancelId = R.string.common_dialog_cancel;
    /**
     * Passed back with every callback, so one receiver can tell several dialogs apart.
     */
    protected int mDialogId;

    /**
     * Held softly, so the callback can be reclaimed; each use checks both the reference and its
     * referent for null.
     */
    SoftReference<ConfirmationDialogCallback> callbackRef;
    /**
     * Owns the animated content view; each release path sets it to null afterwards, so the paths
     * that check it release a wrapper at most once.
     */
    MIUIPopupPermissionLayoutWrapper miuiPopupPermissionWrapper;

    /**
     * The bundle is read into the field right away and is not set as the fragment's arguments, so
     * after recreation the id comes back only through onSaveInstanceState.
     */
    public static MIUIPopupPermissionDialogFragment newInstance(int dialogId, ConfirmationDialogCallback callback) {
        MIUIPopupPermissionDialogFragment f = new MIUIPopupPermissionDialogFragment();
        Bundle args = new Bundle();
        args.putInt(DLG_ID, dialogId);
        f.initFromBundle(args);
        f.setCallBack(callback);
        return f;
    }

    /**
     * A null callback is wrapped as well; onCreateDialog then sees an empty reference and falls
     * back to the activity.
     */
    void setCallBack(ConfirmationDialogCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    void initFromBundle(Bundle b) {
        mDialogId = b.getInt(DLG_ID);
    }

    void saveToBundle(Bundle b) {
        b.putInt(DLG_ID, mDialogId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the id that onCreateDialog reads back from savedInstanceState when the fragment
        // is recreated.
        saveToBundle(outState);
    }

    // A dialog closed by a rotation or from outside stops its guide loop here too.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check skips a wrapper that a button or the back key has already released.
        if (miuiPopupPermissionWrapper != null) {
            miuiPopupPermissionWrapper.release();
            miuiPopupPermissionWrapper = null;
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // After recreation the soft reference is null or cleared, so the host activity becomes the
        // callback if it implements the interface; otherwise every callback below is skipped.
        if (callbackRef == null || callbackRef.get() == null) {
            if (getActivity() instanceof ConfirmationDialogCallback)
                callbackRef = new SoftReference<>((ConfirmationDialogCallback) getActivity());
        }

        // Restores the id saved by onSaveInstanceState; on first creation the value set by
        // newInstance stays.
        if (savedInstanceState != null)
            initFromBundle(savedInstanceState);

        // The wrapper starts its animation in its own constructor, so the guide is already running
        // when the dialog is built.
        miuiPopupPermissionWrapper = new MIUIPopupPermissionLayoutWrapper(getContext());

        final CustomDialog.Builder builder = new CustomDialog.Builder(getActivity())
                .setContentView(miuiPopupPermissionWrapper.getMainView())
                .setEmphasizeType(CustomDialog.Builder.EMPHASIZE_START);

        if (mOkId != -1) {
            // Reports OK with the id and the animated view, or with null for the view if the
            // wrapper was already released, and then stops the animation loop.
            builder.setStartButton(mOkId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onConfirmationDialogOkClicked(mDialogId, miuiPopupPermissionWrapper != null ? miuiPopupPermissionWrapper.mainView : null);
                    }
                    if (miuiPopupPermissionWrapper != null) {
                        miuiPopupPermissionWrapper.release();
                        miuiPopupPermissionWrapper = null;
                    }
                }
            });
        }
        if (mCancelId != -1) {
            // Reports through the cancel callback with the same arguments and the same release as
            // the start button.
            builder.setEndButton(mCancelId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, miuiPopupPermissionWrapper != null ? miuiPopupPermissionWrapper.mainView : null);
                    }
                    if (miuiPopupPermissionWrapper != null) {
                        miuiPopupPermissionWrapper.release();
                        miuiPopupPermissionWrapper = null;
                    }
                }
            });
        }

        final Dialog dialog = builder.create();
        // The back key is handled here instead of by the default cancel: it reports like the
        // cancel button, stops the animation and dismisses the dialog itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onConfirmationDialogCancelClicked(mDialogId, miuiPopupPermissionWrapper != null ? miuiPopupPermissionWrapper.mainView : null);
                    }
                    if (miuiPopupPermissionWrapper != null) {
                        miuiPopupPermissionWrapper.release();
                        miuiPopupPermissionWrapper = null;
                    }
                    dialog.dismiss();
                }
                // Only back is reported as handled; other keys keep their normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Touches outside the dialog do not close it, so it ends through a button, the back key or
        // the host.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Inflates the guide layout, wires up the two lists and starts the animation loop from its
     * constructor; its animators and the posted restart stay live until release.
     */
    static class MIUIPopupPermissionLayoutWrapper {
        RecyclerView mStep1, mStep2;
        ValueAnimator mAnim1Step1;
        ValueAnimator mAnim2Step1;
        ValueAnimator mAnimStep2;
        private View mainView;
        Step1Adapter mStep1Adapter;
        Step2Adapter mStep2Adapter;
        int mScrollHeight;
        View handStep2;
        View hand;

        public MIUIPopupPermissionLayoutWrapper(Context context) {
            // Inflated without a parent because the view is handed to the dialog builder as its
            // content.
            mainView = LayoutInflater.from(context).inflate(R.layout.miui_popup_permission_dlg, null);

            TextView permissionTitle = mainView.findViewById(R.id.permission_title);
            String titleText;
            // The prompt is formatted with the permission name as its argument; if formatting
            // throws, the bare name becomes the title.
            try {
                titleText = context.getResources().getString(R.string.turn_on_miui_prompt, context.getResources().getString(R.string.miui_popup_permission));
            } catch (Exception ex) {
                titleText = context.getResources().getString(R.string.miui_popup_permission);
            }
            permissionTitle.setText(titleText);

            mStep1 = mainView.findViewById(R.id.step1);
            mStep2 = mainView.findViewById(R.id.step2);
            mScrollHeight = context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height);

            // Step two stays hidden until step one's press finishes.
            mStep2.setVisibility(View.GONE);
            // Each RecyclerView needs its own LinearLayoutManager, because one manager can be
            // attached to only one RecyclerView.
            LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mStep1.setLayoutManager(manager);
            mStep1Adapter = new Step1Adapter(context);
            mStep1.setAdapter(mStep1Adapter);

            LinearLayoutManager manager2 = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
            mStep2.setLayoutManager(manager2);
            mStep2Adapter = new Step2Adapter(context);
            mStep2.setAdapter(mStep2Adapter);

            int scrollHeight = context.getResources().getDimensionPixelSize(R.dimen.permission_scroll_height);

            // The scroll animator goes from 0 to minus the scroll height over 1300 ms. With a
            // height of 120 px and the default accelerate-decelerate interpolator, the offset is
            // -60 px at 650 ms.
            mAnim1Step1 = ValueAnimator.ofInt(0, -scrollHeight);
            mAnim1Step1.setDuration(1300);

            // The press animator goes from 20 down to 10 and back to 20 over 800 ms. Dividing by
            // 20 gives a hand scale of 1.0, then 0.5, then 1.0, so the hand shrinks and returns.
            mAnim2Step1 = ValueAnimator.ofInt(20, 10, 20);
            mAnim2Step1.setDuration(800);

            mAnimStep2 = ValueAnimator.ofInt(0, -scrollHeight);
            mAnimStep2.setDuration(1300);

            // Step two's animator uses the same press curve and duration as step one's press.
            mAnimStep2 = ValueAnimator.ofInt(20, 10, 20);
            mAnimStep2.setDuration(800);

            // When step one's press ends, the lists swap and step two's press begins.
            mAnim2Step1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Step one is made invisible rather than gone, so it keeps its space while
                    // step two is shown.
                    mStep1.setVisibility(View.INVISIBLE);
                    mStep2.setVisibility(View.VISIBLE);
                    // Looked up through the whole layout on every round; if no attached row
                    // carries this id, the scaling below is skipped but the selection still
                    // happens.
                    handStep2 = mainView.findViewById(R.id.option_hand);
                    // The last round's listener is dropped, so each round scales the hand once.
                    mAnimStep2.removeAllUpdateListeners();
                    mAnimStep2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (mAnimStep2 == null || animator == null)
                                return;
                            int scale = (int) animator.getAnimatedValue();
                            if (handStep2 != null) {
                                handStep2.setScaleX(scale / 20.0f);
                                handStep2.setScaleY(scale / 20.0f);
                            }
                            // A value of 10 is the bottom of the press, where the allow row is
                            // selected. The value can read 10 on more than one frame, but repeated
                            // setSelectedPos(1) calls redraw nothing.
                            if (scale == 10)
                                mStep2Adapter.setSelectedPos(1);
                        }
                    });
                    mAnimStep2.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            mAnimStep2.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Both highlights are cleared so the next round starts with no row selected.
                    mStep1Adapter.setSelectedPos(-1);
                    mStep2Adapter.setSelectedPos(-1);
                    // Posted through mStep2, which is the same view release() removes it from; the
                    // pause adds one second to a round of about 2.9 s of animation.
                    mStep2.postDelayed(mRunnable, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            // Each frame sets the first row's offset to the animated value, which scrolls step
            // one's list up by that many pixels.
            mAnim1Step1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int transY = (int) animation.getAnimatedValue();

                    LinearLayoutManager m = (LinearLayoutManager) mStep1.getLayoutManager();
                    m.scrollToPositionWithOffset(0, transY);
                }
            });

            mAnim1Step1.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Found through the whole layout once the scroll has ended; if it is null, the
                    // press still selects the row but no hand is scaled.
                    hand = mainView.findViewById(R.id.hand);

                    // The previous round's update listener is removed first, so only one listener
                    // drives this hand.
                    mAnim2Step1.removeAllUpdateListeners();
                    mAnim2Step1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            if (mAnimStep2 == null || animator == null)
                                return;
                            int scale = (int) animator.getAnimatedValue();
                            if (hand != null) {
                                hand.setScaleX(scale / 20.0f);
                                hand.setScaleY(scale / 20.0f);
                            }
                            // At the bottom of the press, the middle row of step one is
                            // highlighted.
                            if (scale == 10)
                                mStep1Adapter.setSelectedPos(1);
                        }
                    });
                    mAnim2Step1.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            // The loop starts here, during construction, before the view has been handed to the
            // dialog.
            mAnim1Step1.start();
        }

        /**
         * Starts a new round after the pause: step one's scroll restarts and step one takes the
         * place of step two, and anything thrown here is swallowed.
         */
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mAnim1Step1.start();
                    mStep2.setVisibility(View.GONE);
                    mStep1.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }
            }
        };

        /**
         * Only animators that are running at the moment are detached, cancelled and nulled; idle
         * ones are kept. A restart posted for the pause between rounds is removed.
         */
        public void release() {
            // Removed first so that a pending restart cannot start an animator after release.
            mStep2.removeCallbacks(mRunnable);
            if (mAnim1Step1 != null && mAnim1Step1.isRunning()) {
                // Listeners are removed before cancel because cancel still reports onAnimationEnd,
                // which would otherwise start the next stage or post another restart.
                mAnim1Step1.removeAllUpdateListeners();
                mAnim1Step1.removeAllListeners();
                mAnim1Step1.cancel();
                mAnim1Step1 = null;
            }
            if (mAnimStep2 != null && mAnimStep2.isRunning()) {
                mAnimStep2.removeAllUpdateListeners();
                mAnimStep2.removeAllListeners();
                mAnimStep2.cancel();
                mAnimStep2 = null;
            }
            if (mAnim2Step1 != null && mAnim2Step1.isRunning()) {
                mAnim2Step1.removeAllListeners();
                mAnim2Step1.removeAllUpdateListeners();
                mAnim2Step1.cancel();
                mAnim2Step1 = null;
            }
        }

        /**
         * Returns the inflated root; the fragment uses it as the dialog content and passes it to
         * the callbacks.
         */
        public View getMainView() {
            return mainView;
        }

        /**
         * Step one's list has three rows: position 1 is the highlighted row with the hand layout,
         * and the other two show a generic entry.
         */
        public class Step1Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            Context mContext;
            final int SELF_INDEX = 1;
            int mSelectedPos = -1;

            public Step1Adapter(Context context) {
                mContext = context;
            }

            /**
             * Redraws only when the selection changes between -1 (none) and a position. For
             * example, -1 to 1 redraws row 1, and 1 to -1 redraws row 1 again. Any other change,
             * such as 1 to 1, only updates the field.
             */
            public void setSelectedPos(int newPos) {
                int oldPos = mSelectedPos;
                mSelectedPos = newPos;
                if (oldPos == -1 && newPos != -1)
                    notifyItemChanged(newPos);
                else if (newPos == -1 && oldPos != -1)
                    notifyItemChanged(oldPos);
            }

            @Override
            public long getItemId(int position) {
                // Stable ids are not used; the default result is returned.
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                // View type 0 is the highlighted row at SELF_INDEX, and type 1 is every other
                // position.
                if (viewType == 0) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.miui_popup_permission_item_step1, viewGroup, false);
                    return new SelfItemHolder(view);
                } else {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.miui_popup_permission_item_step1_nohand, viewGroup, false);
                    return new OtherItemHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
                // The cast is safe to rely on because getItemViewType decides both this branch and
                // the holder class created in onCreateViewHolder.
                if (getItemViewType(i) == 0) {
                    onBindSelfViewHolder((SelfItemHolder) viewHolder, i);
                } else {
                    onBindOtherViewHolder((OtherItemHolder) viewHolder, i);
                }
            }

            private void onBindOtherViewHolder(@NonNull OtherItemHolder otherItemHolder, final int i) {
                otherItemHolder.mTitle.setText(mContext.getResources().getString(R.string.other_settings));
                otherItemHolder.mDesc.setText(mContext.getResources().getString(R.string.other_settings));
            }

            private void onBindSelfViewHolder(@NonNull SelfItemHolder selfItemHolder, final int i) {
                selfItemHolder.mTitle.setText(mContext.getResources().getString(R.string.miui_popup_permission));
                selfItemHolder.mDesc.setText(mContext.getResources().getString(R.string.miui_popup_permission));
                // The row view's selected state follows mSelectedPos, so the redraw that
                // setSelectedPos triggers turns the highlight on or off.
                if (mSelectedPos == i)
                    selfItemHolder.itemView.setSelected(true);
                else
                    selfItemHolder.itemView.setSelected(false);
            }

            @Override
            public int getItemCount() {
                // Fixed at three rows; SELF_INDEX has to stay below this count.
                return 3;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == SELF_INDEX) {
                    return 0;
                } else {
                    return 1;
                }
            }

            /**
             * Holder for the highlighted row; its hand view carries the id that step one's
             * animation looks up and scales.
             */
            class SelfItemHolder extends RecyclerView.ViewHolder {
                TextView mTitle;
                TextView mDesc;
                ImageView mHand;

                SelfItemHolder(@NonNull View itemView) {
                    super(itemView);
                    mTitle = itemView.findViewById(R.id.miui_popup_permission_title);
                    mDesc = itemView.findViewById(R.id.miui_popup_permission_desc);
                    mHand = itemView.findViewById(R.id.hand);
                }
            }

            class OtherItemHolder extends RecyclerView.ViewHolder {
                TextView mTitle;
                TextView mDesc;

                OtherItemHolder(@NonNull View itemView) {
                    super(itemView);
                    mTitle = itemView.findViewById(R.id.miui_popup_permission_title);
                    mDesc = itemView.findViewById(R.id.miui_popup_permission_desc);
                }
            }
        }

        /**
         * Step two's list has two rows: position 1 is the highlighted allow option and position 0
         * is deny.
         */
        public class Step2Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
            Context mContext;
            final int SELF_INDEX = 1;
            int mSelectedPos = -1;

            public Step2Adapter(Context context) {
                mContext = context;
            }

            /**
             * Same rule as step one's setSelectedPos: only turning a selection on or off redraws a
             * row.
             */
            public void setSelectedPos(int newPos) {
                int oldPos = mSelectedPos;
                mSelectedPos = newPos;
                if (oldPos == -1 && newPos != -1)
                    notifyItemChanged(newPos);
                else if (newPos == -1 && oldPos != -1)
                    notifyItemChanged(oldPos);
            }

            @Override
            public long getItemId(int position) {
                return super.getItemId(position);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
                if (viewType == 0) {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.miui_popup_permission_item_step2, viewGroup, false);
                    return new SelfItemHolder(view);
                } else {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.miui_popup_permission_item_step2_nohand, viewGroup, false);
                    return new OtherItemHolder(view);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int i) {
                if (getItemViewType(i) == 0) {
                    onBindSelfViewHolder((SelfItemHolder) viewHolder, i);
                } else {
                    onBindOtherViewHolder((OtherItemHolder) viewHolder, i);
                }
            }

            private void onBindOtherViewHolder(@NonNull OtherItemHolder otherItemHolder, final int i) {
                // The deny row has only a label and never shows as selected.
                otherItemHolder.mTitle.setText(mContext.getResources().getString(R.string.miui_deny));
            }

            private void onBindSelfViewHolder(@NonNull SelfItemHolder selfItemHolder, final int i) {
                selfItemHolder.mTitle.setText(mContext.getResources().getString(R.string.miui_allow));
                // Only the allow row reflects the selection, which step two's press sets to 1.
                if (mSelectedPos == i)
                    selfItemHolder.itemView.setSelected(true);
                else
                    selfItemHolder.itemView.setSelected(false);
            }

            @Override
            public int getItemCount() {
                // Fixed at two rows, so SELF_INDEX 1 is the last one.
                return 2;
            }

            @Override
            public int getItemViewType(int position) {
                if (position == SELF_INDEX) {
                    return 0;
                } else {
                    return 1;
                }
            }

            /**
             * The option_hand view here carries the id that step two's animation looks up and
             * scales.
             */
            class SelfItemHolder extends RecyclerView.ViewHolder {
                TextView mTitle;
                ImageView mHand;

                SelfItemHolder(@NonNull View itemView) {
                    super(itemView);
                    mTitle = itemView.findViewById(R.id.miui_popup_permission_option);
                    mHand = itemView.findViewById(R.id.option_hand);
                }
            }

            class OtherItemHolder extends RecyclerView.ViewHolder {
                TextView mTitle;

                OtherItemHolder(@NonNull View itemView) {
                    super(itemView);
                    mTitle = itemView.findViewById(R.id.miui_popup_permission_option);
                }
            }
        }
    }
}
