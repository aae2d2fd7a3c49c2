/*
 * Shows a non-cancelable dialog with a text field and confirm and cancel buttons, and passes the
 * trimmed text to a registered listener when confirm is tapped. onCreateView connects both buttons
 * to one shared click listener, and onActivityCreated then sizes the window to a fraction of the
 * screen. setOnInputCompletionListener must be called before confirm is tapped for the text to be
 * delivered; cancel only closes the dialog.
 */
package com.lanvaria.normalwifi.ui.dialog;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.ui.base.BaseDialogFragment;
import com.lanvaria.normalwifi.util.IConstant;

public class PasswordConfirmDialog extends BaseDialogFragment implements IConstant {
    private TextView mConfirm;
    private TextView mCancel;
    private EditText mContent;

    public static PasswordConfirmDialog newInstance() {
        return new PasswordConfirmDialog();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Back presses and touches outside cannot close the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.input_password_dialog, container, false);
        mContent = view.findViewById(R.id.et_password);
        mConfirm = view.findViewById(R.id.tv_confirm);
        mCancel = view.findViewById(R.id.tv_cancel);
        mConfirm.setOnClickListener(mOnClickListener);
        mCancel.setOnClickListener(mOnClickListener);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null || getDialog().getWindow() == null)
            return;
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // These pixel sizes are kept only when the orientation is neither landscape nor portrait.
        params.width = 100;
        params.height = 50;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration cf = getResources().getConfiguration();
        if (cf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both sides come from one screen dimension. In portrait with widthPixels 1080, the
            // width becomes 864 and the height 810; landscape uses heightPixels instead.
            params.width = dm.heightPixels * 4 / 5;
            params.height = dm.heightPixels * 3 / 4;
        } else if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = dm.widthPixels * 4 / 5;
            params.height = dm.widthPixels * 3 / 4;
        }
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        getDialog().getWindow().setAttributes(params);
    }

    /**
     * Both buttons share this listener, which tells them apart by comparing identity with the
     * stored views. Field initializers run at construction, so it exists before onCreateView
     * attaches it.
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mConfirm == v) {
                // The dialog is dismissed before the result is reported. Surrounding whitespace is
                // removed, and an empty field is passed on as an empty string.
                dismiss();
                String content = mContent.getText().toString().trim();
                if (mOnInputCompletionListener != null) {
                    mOnInputCompletionListener.onCompletion(content);
                }
            } else if (mCancel == v) {
                dismiss();
            }
        }
    };

    private OnInputCompletionListener mOnInputCompletionListener;

    public interface OnInputCompletionListener {
        /**
         * 输入完成
         *
         * @param data 输入的数据
         */
        void onCompletion(String data);
    }

    /**
     * Without a listener, confirm still closes the dialog but the input is dropped.
     */
    public void setOnInputCompletionListener(OnInputCompletionListener onInputCompletionListener) {
        mOnInputCompletionListener = onInputCompletionListener;
    }
}
