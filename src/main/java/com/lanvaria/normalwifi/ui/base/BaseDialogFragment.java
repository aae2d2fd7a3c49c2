package com.lanvaria.normalwifi.ui.base;

import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * Base for dialogs. isShowing() is true from show() until the dialog is dismissed, so a second
 * show() in the meantime can be skipped by the caller.
 */
public class BaseDialogFragment extends DialogFragment {

    protected String tag = getClass().getSimpleName();
    private boolean isShowing;

    public boolean isShowing() {
        return isShowing;
    }

    @Override
    public void show(@NonNull FragmentManager manager, String tag) {
        isShowing = true;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        isShowing = false;
        super.dismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        isShowing = false;
        super.onDismiss(dialog);
    }
}
