/*
 * Makes a general message dialog whose content a Builder fixes before it is shown. The Builder
 * writes straight into the fields of one NotifyDialog it owns, and onCreateView turns those fields
 * into views. Everything must therefore be set before the view is created; only the message can
 * still change afterwards, through updateMessage. Button clicks, cancel and dismiss each go to the
 * caller's listener after the dialog's own handling. The Bundle is only carried for the caller and
 * is never read here.
 */
package com.lanvaria.normalwifi.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseDialogFragment;

/**
 * Message dialog with an optional spinner, check box and up to three buttons (negative, neutral,
 * positive). A button closes the dialog, then runs its listener. Built with {@link Builder}.
 */
public class NotifyDialog extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Index order matches the Builder's setButton indices: 0 negative, 1 neutral, 2 positive.
     * buttonTexts and buttonListeners use the same indices.
     */
    private static final int[] BUTTON_IDS = {R.id.notify_dialog_negative_btn,
            R.id.notify_dialog_neutral_btn, R.id.notify_dialog_positive_btn};

    private String title, message, checkBoxText;
    private boolean isProgressBarEnabled;
    private final String[] buttonTexts = new String[3];
    private final View.OnClickListener[] buttonListeners = new View.OnClickListener[3];
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
    private DialogInterface.OnCancelListener mOnCancelListener;
    private DialogInterface.OnDismissListener mOnDismissListener;
    private Bundle mBundle;
    /**
     * Kept so updateMessage can reach the shown text; it stays null until onCreateView runs.
     */
    private TextView tvMessage;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_notify, container, false);
        TextView tvTitle = view.findViewById(R.id.notify_dialog_title);
        tvTitle.setText(title);
        // A null or empty title hides the title row instead of leaving a blank line.
        tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tvMessage = view.findViewById(R.id.notify_dialog_message);
        tvMessage.setText(message);
        view.findViewById(R.id.notify_dialog_progress).setVisibility(isProgressBarEnabled ? View.VISIBLE : View.GONE);
        // Without setCheckBoxButton, the check box stays as the layout declares it and gets no
        // listener.
        if (checkBoxText != null) {
            CheckBox checkBox = view.findViewById(R.id.notify_dialog_check_box);
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setText(checkBoxText);
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
        }
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // A button is shown only when its text was set. Its listener may still be null, and a
            // click then just closes the dialog.
            if (buttonTexts[i] != null) {
                TextView button = view.findViewById(BUTTON_IDS[i]);
                button.setVisibility(View.VISIBLE);
                button.setText(buttonTexts[i]);
                button.setOnClickListener(this);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < BUTTON_IDS.length; i++) {
            // The three button ids are distinct, so at most one index matches a click.
            if (v.getId() == BUTTON_IDS[i]) {
                dismiss();
                if (buttonListeners[i] != null) {
                    buttonListeners[i].onClick(v);
                }
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (mOnCancelListener != null) {
            mOnCancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The base class clears isShowing in super.onDismiss, so the caller's dismiss listener
        // already sees the dialog as not showing.
        super.onDismiss(dialog);
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    /**
     * Changes the message, on screen too when the dialog is open.
     */
    public void updateMessage(String message) {
        this.message = message;
        // Before the view exists, only the field changes, and onCreateView picks it up later.
        if (tvMessage != null) {
            tvMessage.setText(message);
        }
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public void setBundle(Bundle bundle) {
        mBundle = bundle;
    }

    public static class Builder {
        private final Context context;
        /**
         * The single dialog this builder fills. Each create call returns this same object, so
         * calling create twice gives the same configured dialog.
         */
        private final NotifyDialog dialog = new NotifyDialog();

        public Builder(Context context) {
            this.context = context;
            // STYLE_NO_TITLE drops the platform title bar, leaving the layout's own title view.
            dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        }

        public Builder setTitle(int resId) {
            return setTitle(context.getString(resId));
        }

        public Builder setTitle(String title) {
            dialog.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(context.getString(resId));
        }

        public Builder setMessage(String message) {
            dialog.message = message;
            return this;
        }

        public Builder setNegativeButton(int resId, View.OnClickListener listener) {
            return setButton(0, resId, listener);
        }

        public Builder setNeutralButton(int resId, View.OnClickListener listener) {
            return setButton(1, resId, listener);
        }

        public Builder setPositiveButton(int resId, View.OnClickListener listener) {
            return setButton(2, resId, listener);
        }

        private Builder setButton(int index, int resId, View.OnClickListener listener) {
            // The text is resolved from the resource at once, with the builder's context, and
            // stored as a string.
            dialog.buttonTexts[index] = context.getString(resId);
            dialog.buttonListeners[index] = listener;
            return this;
        }

        public Builder setCheckBoxButton(int resId, CompoundButton.OnCheckedChangeListener listener) {
            dialog.checkBoxText = context.getString(resId);
            dialog.mOnCheckedChangeListener = listener;
            return this;
        }

        public Builder enableProgressBar(boolean enable) {
            dialog.isProgressBarEnabled = enable;
            return this;
        }

        /**
         * Applied directly to the dialog fragment. With false, the back key and outside taps don't
         * close the dialog.
         */
        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public Builder setCancelListener(DialogInterface.OnCancelListener listener) {
            dialog.mOnCancelListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            dialog.mOnDismissListener = listener;
            return this;
        }

        public NotifyDialog create() {
            return dialog;
        }
    }
}
