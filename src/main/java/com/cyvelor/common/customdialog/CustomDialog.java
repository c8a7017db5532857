package com.cyvelor.common.customdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog built from common_custom_dialog with up to three buttons. Create instances through
 * Builder.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    /**
     * Ignores a null message and a layout without dlg_msg, so it does nothing when a content view
     * was used instead of a message.
     */
    public void setMessage(String msg) {
        if (msg != null) {
            TextView tv = findViewById(R.id.dlg_msg);
            if (tv != null)
                tv.setText(msg);
        }
    }

    public void setMessage(int id) {
        setMessage(getContext().getResources().getString(id));
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {
        /**
         * Values for setEmphasizeType. The matching button gets the green or red style and the
         * other buttons get the plain one.
         */
        public final static int EMPHASIZE_END = 0;
        public final static int EMPHASIZE_NEUTRAL = 1;
        public final static int EMPHASIZE_START = 2;

        private Context context;
        private String message;
        private boolean mDismissOnPositive = true; // default so that clicking positive button would dismiss the dialog

        private String endButtonText;
        private String neutralButtonText;
        private String startButtonText;

        private DialogInterface.OnClickListener endButtonClickListener;
        private DialogInterface.OnClickListener neutralButtonClickListener;
        private DialogInterface.OnClickListener startButtonClickListener;

        private View contentView;

        int mTextColor = 0xFFFFFFFF;
        int mBackgroundDrawable = R.drawable.common_dialog_bg;
        int mButtonTextColor = 0xFF000000;
        int mButtonBackgroundDrawable = R.drawable.common_dlg_btn_white_sel;
        int mRedButtonTextColor = 0xFFFFFFFF;
        int mRedButtonBackgroundDrawable = R.drawable.common_dlg_btn_red_sel;
        int mGreenButtonTextColor = 0xFFFFFFFF;
        int mGreenButtonBackgroundDrawable = R.drawable.common_dlg_btn_green_sel;
        /**
         * -1 matches no EMPHASIZE_ constant, so by default no button is emphasized.
         */
        int mEmphasizeType = -1;
        /**
         * Picks green over red styling for the emphasized button; it has no effect when no button
         * is emphasized.
         */
        boolean mEmpahsizeGreen = true;
        boolean mCancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Colors are ARGB ints, e.g. 0xFFFFFFFF is opaque white and 0xFF000000 opaque black.
         * Drawable arguments are resource ids. Call this before create, which reads the values.
         */
        public Builder setCustomStyle(int textColor, int backgroundDrawalbe,
                                      int btnTextColor,
                                      int btnBgDrawable,
                                      int redBtnTextColor,
                                      int redBtnBgDrawable,
                                      int greenBtnTextColor,
                                      int greenBtnBgDrawable) {
            mTextColor = textColor;
            mBackgroundDrawable = backgroundDrawalbe;
            mButtonTextColor = btnTextColor;
            mButtonBackgroundDrawable = btnBgDrawable;
            mRedButtonTextColor = redBtnTextColor;
            mRedButtonBackgroundDrawable = redBtnBgDrawable;
            mGreenButtonTextColor = greenBtnTextColor;
            mGreenButtonBackgroundDrawable = greenBtnBgDrawable;
            return this;
        }

        /**
         * Applies only to the end button. The neutral and start buttons always dismiss after their
         * listener runs.
         */
        public Builder setDismissOnPositive(boolean dismiss) {
            mDismissOnPositive = dismiss;
            return this;
        }

        /**
         * Only false has an effect in create; true leaves the Dialog's own default.
         */
        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         * If a message is set, the contentView is not
         * added to the Dialog.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setEmphasizeGreen(boolean emphasizeGreen) {
            mEmpahsizeGreen = emphasizeGreen;
            return this;
        }

        /**
         * Set the text and click listener for the end button.
         * If the text is null, the button is not shown.
         */
        public Builder setEndButton(int endButtonText, DialogInterface.OnClickListener listener) {
            // The label is resolved immediately, so this must be called before create, which
            // clears the context.
            this.endButtonText = (String) context.getText(endButtonText);
            this.endButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the end button.
         * If the text is null, the button is not shown.
         */
        public Builder setEndButton(String endButtonText, DialogInterface.OnClickListener listener) {
            this.endButtonText = endButtonText;
            this.endButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the neutral button.
         * If the text is null, the button is not shown.
         */
        public Builder setNeutralButton(int neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = (String) context.getText(neutralButtonText);
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the neutral button.
         * If the text is null, the button is not shown.
         */
        public Builder setNeutralButton(String neutralButtonText, DialogInterface.OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the start button.
         * If the text is null, the button is not shown.
         */
        public Builder setStartButton(int startButtonText, DialogInterface.OnClickListener listener) {
            this.startButtonText = (String) context.getText(startButtonText);
            this.startButtonClickListener = listener;
            return this;
        }

        /**
         * Set the text and click listener for the start button.
         * If the text is null, the button is not shown.
         */
        public Builder setStartButton(String startButtonText, DialogInterface.OnClickListener listener) {
            this.startButtonText = startButtonText;
            this.startButtonClickListener = listener;
            return this;
        }

        public Builder setEmphasizeType(int type) {
            mEmphasizeType = type;
            return this;
        }

        /**
         * Every shown button passes through here, so each gets either the emphasized or the plain
         * style and none keeps the layout's own look.
         */
        void setEmphasizeButton(boolean emphasize, TextView view) {
            if (emphasize) {
                if (mEmpahsizeGreen) {
                    view.setBackgroundResource(mGreenButtonBackgroundDrawable);
                    view.setTextColor(mGreenButtonTextColor);
                } else {
                    view.setBackgroundResource(mRedButtonBackgroundDrawable);
                    view.setTextColor(mRedButtonTextColor);
                }
            } else {
                view.setBackgroundResource(mButtonBackgroundDrawable);
                view.setTextColor(mButtonTextColor);
            }
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create() {
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Common_Custom_Dialog);
            // The lookups below need the inflated layout; before setContentView, findViewById
            // finds nothing.
            dialog.setContentView(R.layout.common_custom_dialog);
            View layout = dialog.findViewById(R.id.parent_layout);
            View back = layout.findViewById(R.id.background_view);
            back.setBackgroundResource(mBackgroundDrawable);

            Window window = dialog.getWindow();
            // Full width and wrapped height, centred on screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);

            // set the end button
            if (endButtonText != null) {
                TextView tv = layout.findViewById(R.id.endButton);
                tv.setText(endButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_END, tv);
                // The listener runs before dismiss, so it sees the dialog still showing. With
                // setDismissOnPositive(false) the dialog stays open and the listener must dismiss
                // it itself.
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (endButtonClickListener != null)
                            endButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        if (mDismissOnPositive)
                            dialog.dismiss();
                    }
                });
            } else {
                // if no end button just set the visibility to GONE
                layout.findViewById(R.id.endButton).setVisibility(View.GONE);
            }
            // set the neutral button
            if (neutralButtonText != null) {
                TextView tv = layout.findViewById(R.id.neutralButton);
                tv.setText(neutralButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_NEUTRAL, tv);
                // set the neutral button click listener
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralButtonClickListener != null)
                            neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        dialog.dismiss();
                    }
                });
            } else {
                // if no neutral button just set the visibility to GONE
                layout.findViewById(R.id.neutralButton).setVisibility(View.GONE);
            }
            // set the start button
            if (startButtonText != null) {
                TextView tv = layout.findViewById(R.id.startButton);
                tv.setVisibility(View.VISIBLE);
                tv.setText(startButtonText);
                setEmphasizeButton(mEmphasizeType == EMPHASIZE_START, tv);
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reported as BUTTON_NEGATIVE, while the end button reports
                        // BUTTON_POSITIVE and the neutral one BUTTON_NEUTRAL.
                        if (startButtonClickListener != null)
                            startButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        dialog.dismiss();
                    }
                });
            } else {
                // if no start button just set the visibility to GONE
                layout.findViewById(R.id.startButton).setVisibility(View.GONE);
            }
            // set the content message
            if (message != null) {
                TextView tv = layout.findViewById(R.id.dlg_msg);
                if (tv != null) {
                    tv.setText(message);
                    tv.setTextColor(mTextColor);
                }
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.dlg_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.dlg_content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // use an RGBA 8888 window format
            dialog.getWindow().setBackgroundDrawable(null);
            dialog.getWindow().setFormat(PixelFormat.RGBA_8888);
            if (!mCancelable)
                dialog.setCancelable(mCancelable);
            // References are dropped after building, so a Builder serves one create call; a second
            // call fails on the null context.
            context = null;
            message = null;
            endButtonText = null;
            neutralButtonText = null;
            startButtonText = null;
            contentView = null;
            return dialog;
        }
    }
}
