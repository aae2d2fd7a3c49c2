/*
 * Lets the user change the password of the device's Wi‑Fi access point. onCreateView builds the
 * form, masks the three fields and asks the device for its access point info; the reply comes back
 * through onCommand, which fills currentSsid and currentPwd and only reaches this fragment while
 * it is registered on CommandBus between onStart and onStop. Focus listeners check each field's
 * length and turn the confirm button on or off, and onClick checks the new password pair before
 * asking whether the change should take effect at once. Both answers check the old-password field
 * against currentPwd and then call handlePasswordEffect, which sends the new account to the device
 * and sets isChanged so that a later access point info reply shows the success toast.
 */
package com.lanvaria.normalwifi.ui.fragment.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.task.DeviceWiFiInfoThread;
import com.lanvaria.normalwifi.ui.activity.me.DeviceSettingActivity;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.dialog.PasswordConfirmDialog;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.ui.widget.AsteriskPasswordTransformationMethod;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.HandlerUtil;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.ToastUtil;

/**
 * 设置密码
 */
public class DevicePwdFragment extends BaseFragment implements View.OnClickListener, IObserver<CmdInfo> {
    private EditText pwdOldText;
    private EditText pwdEditText;
    private EditText pwdConfirmEditText;

    private ImageView pwdOldShowIv;
    private ImageView pwdNewShowIv;
    private ImageView pwdNewConfirmShowIv;

    private TextView pwdOldErrTv;
    private TextView pwdNewErrTv;
    private TextView pwdNewConfirmErrTv;

    private LinearLayout pwdOldLinear;
    private LinearLayout pwdNewLinear;
    private LinearLayout pwdNewConfirmLinear;

    /**
     * Validity flags for the old, new and confirm fields, set only by the focus listeners when a
     * field loses focus; the confirm button is enabled only while all three are true. isChanged is
     * set after the device accepts a new password and cleared when the next AP_SSID_INFO reply
     * shows the success toast.
     */
    private boolean isOldPwdCorrect, isNewPwdCorrect, isNewPwdConfirmCorrect, isChanged = false;

    private PasswordConfirmDialog inputPasswordDialog;
    private NotifyDialog notifyDialog;
    private NotifyDialog waitingDialog;

    private TextView tvConfirm;

    /**
     * Both stay null until the first AP_SSID_INFO reply reaches onCommand; after that reply
     * currentPwd is never null.
     */
    private String currentSsid;
    private String currentPwd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initToolbar();

        View rootView = inflater.inflate(R.layout.fragment_device_setting_pwd, container, false);
        pwdOldText = rootView.findViewById(R.id.pwd_setting_old_pwd);
        pwdEditText = rootView.findViewById(R.id.pwd_setting_et);
        pwdConfirmEditText = rootView.findViewById(R.id.pwd_setting_comfir_et);

        pwdOldShowIv = rootView.findViewById(R.id.iv_old_pwd_show);
        pwdNewShowIv = rootView.findViewById(R.id.iv_new_pwd_show);
        pwdNewConfirmShowIv = rootView.findViewById(R.id.iv_new_pwd_comfir_show);

        pwdOldErrTv = rootView.findViewById(R.id.pwd_old_pwd_err);
        pwdNewErrTv = rootView.findViewById(R.id.pwd_new_pwd_err);
        pwdNewConfirmErrTv = rootView.findViewById(R.id.pwd_new_pwd_comfir_err);

        pwdOldLinear = rootView.findViewById(R.id.old_pwd_linear);
        pwdNewLinear = rootView.findViewById(R.id.new_pwd_linear);
        pwdNewConfirmLinear = rootView.findViewById(R.id.new_pwd_comfir_linear);

        tvConfirm = rootView.findViewById(R.id.tv_confirm_pwd);
        // The confirm button and the three eye icons get this fragment as click listener only when
        // the confirm view is in the layout.
        if (tvConfirm != null) {
            tvConfirm.setOnClickListener(this);

            pwdOldShowIv.setOnClickListener(this);
            pwdNewShowIv.setOnClickListener(this);
            pwdNewConfirmShowIv.setOnClickListener(this);
        }

        // All three fields start masked with asterisks; setShowPassword switches between this and
        // plain text.
        pwdOldText.setTransformationMethod(AsteriskPasswordTransformationMethod.getInstance());
        pwdEditText.setTransformationMethod(AsteriskPasswordTransformationMethod.getInstance());
        pwdConfirmEditText.setTransformationMethod(AsteriskPasswordTransformationMethod.getInstance());

        // Only asks for the info; a result of 1 means the request was sent, and the SSID and
        // password arrive later as an AP_SSID_INFO reply in onCommand.
        ClientManager.getClient().tryToRequestApInfo(new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                if (integer != 1) {
                    Dbug.e(tag, "send failed");
                }
            }
        });

        // On focus the row gets a blue outline and black text. On losing focus the field is valid
        // at 8 or more characters, counted untrimmed; for example "abc" gives a red outline, shows
        // the error text, clears isOldPwdCorrect and disables confirm even when the other two
        // fields are valid. A field that has never lost focus keeps its flag false, so the button
        // stays disabled.
        pwdOldText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdOldLinear.setBackgroundResource(R.drawable.bg_stroke_blue);
                    pwdOldText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    if (pwdOldText.getText().toString().length() >= 8) {
                        pwdOldLinear.setBackgroundResource(R.drawable.bg_stroke_black);
                        pwdOldText.setTextColor(ContextCompat.getColor(getContext(), R.color.bar_blue));
                        pwdOldErrTv.setVisibility(View.INVISIBLE);
                        isOldPwdCorrect = true;
                        // Uses the non-short-circuit & on booleans, which gives the same result as
                        // &&; the button is only turned on here, and turning it off is left to the
                        // else branch.
                        if (isOldPwdCorrect & isNewPwdCorrect & isNewPwdConfirmCorrect) {
                            tvConfirm.setBackgroundResource(R.mipmap.btn_bg_blue);
                            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                            tvConfirm.setEnabled(true);
                        }

                    } else {
                        pwdOldLinear.setBackgroundResource(R.drawable.bg_stroke_red);
                        pwdOldText.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_red));
                        pwdOldErrTv.setVisibility(View.VISIBLE);
                        isOldPwdCorrect = false;
                        tvConfirm.setBackgroundResource(R.mipmap.btn_bg_gray);
                        tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                        tvConfirm.setEnabled(false);

                    }
                }
            }
        });

        // Same length rule and styling as the old-password field, driving isNewPwdCorrect.
        pwdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdNewLinear.setBackgroundResource(R.drawable.bg_stroke_blue);
                    pwdEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    if (pwdEditText.getText().toString().length() >= 8) {
                        pwdNewLinear.setBackgroundResource(R.drawable.bg_stroke_black);
                        pwdEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.bar_blue));
                        pwdNewErrTv.setVisibility(View.INVISIBLE);
                        isNewPwdCorrect = true;
                        if (isOldPwdCorrect & isNewPwdCorrect & isNewPwdConfirmCorrect) {
                            tvConfirm.setBackgroundResource(R.mipmap.btn_bg_blue);
                            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                            tvConfirm.setEnabled(true);
                        }
                    } else {
                        pwdNewLinear.setBackgroundResource(R.drawable.bg_stroke_red);
                        pwdEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_red));
                        pwdNewErrTv.setVisibility(View.VISIBLE);
                        isNewPwdCorrect = false;
                        tvConfirm.setBackgroundResource(R.mipmap.btn_bg_gray);
                        tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                        tvConfirm.setEnabled(false);
                    }
                }
            }
        });

        // Same length rule and styling again, driving isNewPwdConfirmCorrect; whether it matches
        // the new password is checked only in onClick.
        pwdConfirmEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdNewConfirmLinear.setBackgroundResource(R.drawable.bg_stroke_blue);
                    pwdConfirmEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    if (pwdConfirmEditText.getText().toString().length() >= 8) {
                        pwdNewConfirmLinear.setBackgroundResource(R.drawable.bg_stroke_black);
                        pwdConfirmEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.bar_blue));
                        pwdNewConfirmErrTv.setVisibility(View.INVISIBLE);
                        isNewPwdConfirmCorrect = true;
                        if (isOldPwdCorrect & isNewPwdCorrect & isNewPwdConfirmCorrect) {
                            tvConfirm.setBackgroundResource(R.mipmap.btn_bg_blue);
                            tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                            tvConfirm.setEnabled(true);
                        }
                    } else {
                        pwdNewConfirmLinear.setBackgroundResource(R.drawable.bg_stroke_red);
                        pwdConfirmEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.bg_red));
                        pwdNewConfirmErrTv.setVisibility(View.VISIBLE);
                        isNewPwdConfirmCorrect = false;
                        tvConfirm.setBackgroundResource(R.mipmap.btn_bg_gray);
                        tvConfirm.setTextColor(ContextCompat.getColor(getContext(), R.color.text_gray));
                        tvConfirm.setEnabled(false);
                    }
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so device replies are only handled while the
        // fragment is started.
        CommandBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still open and drops the references so no dialog outlives the
        // fragment.
        if (notifyDialog != null && notifyDialog.isShowing()) {
            notifyDialog.dismiss();
        }

        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }

        if (inputPasswordDialog != null && inputPasswordDialog.isShowing()) {
            inputPasswordDialog.dismiss();
        }

        notifyDialog = null;
        waitingDialog = null;
        inputPasswordDialog = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows the policy dialog; confirming stores the agreement flag in preferences, and
            // cancelling does nothing.
            case R.id.device_to_policy:
                PolicyDialog.newInstance(new OnClickStateListener() {
                    @Override
                    public void onConfirm() {
                        PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", true);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).show(getFragmentManager(), "policy_dialog");
                break;
            // Each eye icon toggles the visibility of its own field.
            case R.id.iv_old_pwd_show:
                setShowPassword(pwdOldShowIv, pwdOldText);
                break;
            case R.id.iv_new_pwd_show:
                setShowPassword(pwdNewShowIv, pwdEditText);
                break;
            case R.id.iv_new_pwd_comfir_show:
                setShowPassword(pwdNewConfirmShowIv, pwdConfirmEditText);
                break;

            // The confirm button and the host toolbar's action view share this path; the toolbar
            // path does not look at the focus validity flags.
            case R.id.tv_confirm_pwd:
            case R.id.toolbar_action:
                // Both values are trimmed, so " abc1234 " passes the 8-character focus check (9
                // characters) but fails the length check below (7 characters).
                String pwd = pwdEditText.getText().toString().trim();
                String pwdConfirm = pwdConfirmEditText.getText().toString().trim();
                // Both fields empty means removing the password: if the device already has none
                // this is reported as unchanged, otherwise the dialog is shown and an empty
                // password is sent.
                if (pwd.length() == 0 && pwdConfirm.length() == 0) {
                    if (TextUtils.isEmpty(currentPwd)) {
                        ToastUtil.showToastShort(getString(R.string.new_and_old_pwd_consistent));
                    } else {
                        showIfEffectImmediatelyDialog();
                    }
                } else {
                    // Checks run in order mismatch, same as current, then length. For example new
                    // and confirm both "abcd1234" while currentPwd is "abcd1234" gives the
                    // unchanged toast, and "abc" twice gives the length toast.
                    if (!pwd.equals(pwdConfirm)) {
                        ToastUtil.showToastShort(getString(R.string.pwd_check_fail));
                    } else if (currentPwd != null && currentPwd.equals(pwd)) {
                        ToastUtil.showToastShort(getString(R.string.new_and_old_pwd_consistent));
                    } else if (pwd.length() < 8) {
                        ToastUtil.showToastShort(getString(R.string.pwd_lenth_limits));
                    } else {
                        showIfEffectImmediatelyDialog();
                    }
                }

                break;
        }
    }

    private void initToolbar() {
        // Works on views of the host activity, so it returns early if the fragment is not
        // attached.
        if (getActivity() == null) return;
        LinearLayout llGenerateBar = getActivity().findViewById(R.id.generate_toolbar);
        if (llGenerateBar != null) {
            llGenerateBar.setBackgroundResource(R.color.text_transparent);
        }

        // Title and action are filled in but left invisible; the action view still routes clicks
        // to onClick.
        TextView tvTitle = getActivity().findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(getString(R.string.password));
            tvTitle.setVisibility(View.INVISIBLE);
        }

        TextView tvAction = getActivity().findViewById(R.id.toolbar_action);
        if (tvAction != null) {
            tvAction.setText(getString(R.string.save));
            tvAction.setOnClickListener(this);
            tvAction.setVisibility(View.INVISIBLE);
        }

        // Only DeviceSettingActivity exposes the navigation and policy views restyled here.
        if (getActivity() instanceof DeviceSettingActivity) {
            ((DeviceSettingActivity) getActivity()).tvNavigation.setBackgroundResource(R.mipmap.ic_return_blue);
            ((DeviceSettingActivity) getActivity()).ivPolicy.setVisibility(View.VISIBLE);
            ((DeviceSettingActivity) getActivity()).ivPolicy.setImageResource(R.mipmap.btn_warning_blue);
        }

    }

    private void setShowPassword(ImageView pwdImage, EditText pwdEdit) {
        // Toggles by comparing the input type with exactly TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        // the hidden branch sets TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD, which never
        // equals it, so the next tap shows the text again.
        if (pwdEdit.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            pwdImage.setImageResource(R.mipmap.btn_pwd_eye_show);
            pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // Puts the cursor back at the end of the text after the input type and transformation
            // change.
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        } else {
            pwdImage.setImageResource(R.mipmap.btn_pwd_eye);
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdEdit.setTransformationMethod(AsteriskPasswordTransformationMethod.getInstance());
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        }
    }

    /**
     * 是否实时生效，对话框
     */
    private void showIfEffectImmediatelyDialog() {
        // Both buttons read the old-password field, untrimmed, and check it against currentPwd;
        // "no" then sends the change to take effect later and "yes" to take effect at once. On a
        // mismatch only an error toast and a log line result.
        notifyDialog = new NotifyDialog.Builder(getActivity())
                .setTitle(R.string.dialog_tips)
                .setMessage(R.string.immediate_effect)
                .setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reference is cleared before handling, so onDestroy does not try to
                        // dismiss this dialog again.
                        notifyDialog = null;
                        String pwd = pwdOldText.getText().toString();
                        if (checkPassword(currentPwd, pwd)) {    // 检测密码是否正确
                            handlePasswordEffect(false);       // 不是实时生效的
                        } else {
                            Dbug.e(tag, "Error: current password does not match");
                            ToastUtil.showToastShort(getString(R.string.input_pld_pws_error));
                        }
                    }
                })
                .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyDialog = null;
                        String pwd = pwdOldText.getText().toString();
                        if (checkPassword(currentPwd, pwd)) {    // 检测密码是否正确
                            handlePasswordEffect(true);        // 实时生效
                        } else {
                            Dbug.e(tag, "Error: current password does not match");
                            ToastUtil.showToastShort(getString(R.string.input_pld_pws_error));
                        }
                    }
                })
                .create();
        notifyDialog.show(getFragmentManager(), "change_name_dialog");
    }

    /**
     * 输入密码对话框。
     *
     * @param immediateEffect 是否实时生效。
     */
    private void showPwdInputDialog(final boolean immediateEffect) {
        // Asks for the current password in a separate dialog instead of reading the old-password
        // field, then runs the same check and hands the given flag to handlePasswordEffect.
        inputPasswordDialog = PasswordConfirmDialog.newInstance();
        inputPasswordDialog.setOnInputCompletionListener(new PasswordConfirmDialog.OnInputCompletionListener() {
            @Override
            public void onCompletion(String password) {
                // Cleared first so onDestroy does not dismiss a dialog that has already completed.
                inputPasswordDialog = null;
                if (checkPassword(currentPwd, password)) {  // 检测密码是否正确
                    handlePasswordEffect(immediateEffect);
                } else {
                    Dbug.e(tag, "Error: current password does not match");
                    ToastUtil.showToastShort(getString(R.string.input_pld_pws_error));
                }
            }
        });
        inputPasswordDialog.show(getFragmentManager(), "changePwdDialog");
    }

    /**
     * 检测密码是否正确。
     *
     * @param curPwd 当前密码。
     * @param pwd    用户输入的密码。
     * @return true：密码正确；false：密码不正确。
     */
    private boolean checkPassword(String curPwd, String pwd) {
        // True when both are empty, or when pwd is non-empty and equal to curPwd. For example
        // curPwd null with pwd "" gives true, curPwd "12345678" with pwd "" gives false, and
        // curPwd "" with pwd "x" gives false.
        return (TextUtils.isEmpty(pwd) && TextUtils.isEmpty(curPwd)
                || (!TextUtils.isEmpty(pwd) && pwd.equals(curPwd)));
    }

    /**
     * 处理密码修改。
     *
     * @param immediately 是否实时生效。
     */
    private void handlePasswordEffect(boolean immediately) {
        // The waiting dialog is only shown for an immediate change; the later branch closes the
        // screen instead.
        if (immediately) {
            waitingDialog = new NotifyDialog.Builder(getActivity())
                    .setTitle(R.string.dialod_wait)
                    .enableProgressBar(true)
                    .create();
            waitingDialog.show(getFragmentManager(), "waiting_dialog");
        }
        // Leading and trailing spaces are dropped here, as for the match and length checks in
        // onClick.
        String newPwd = pwdEditText.getText().toString().trim();
        // Sends the SSID from the last AP_SSID_INFO reply with the new password and the immediate
        // flag; the response says only whether the command was sent.
        ClientManager.getClient().tryToSetApAccount(currentSsid, newPwd, immediately, new SendResponse() {
            @Override
            public void onResponse(Integer integer) {
                // Any result other than 1 counts as a failure: the waiting dialog is dismissed if
                // shown and a toast is raised using the application context.
                if (integer != 1) {
                    if (immediately && waitingDialog != null && waitingDialog.isShowing()) {
                        waitingDialog.dismiss();
                    }
                    ToastUtil.showToastShort(mApplication.getString(R.string.setting_failed));
                } else {
                    // Makes the next AP_SSID_INFO reply in onCommand show the success toast.
                    isChanged = true;
                    if (immediately) {
                        // For an immediate change, broadcasts the account change, removes the
                        // password stored under this SSID by onCommand, and starts
                        // DeviceWiFiInfoThread, handing it the waiting dialog.
                        mApplication.sendBroadcast(new Intent("com.lanvaria_account_change"));
                        PreferencesHelper.remove(mApplication, currentSsid);
                        new DeviceWiFiInfoThread(mApplication, getActivity(), waitingDialog, currentSsid).start();
                    } else {
                        // For a later change, goes back after 200 ms, but only if the fragment is
                        // still attached.
                        HandlerUtil.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        // Any non-zero error type raises a failure toast and stops here, whatever the topic of the
        // reply.
        int errorType = cmdInfo.getErrorType();
        if (errorType != 0) {
            Dbug.e(tag, "onCommand:" + cmdInfo);
            ToastUtil.showToastShort(getString(R.string.setting_failed));
            return;
        }
        // Only access point info replies update the fields; other topics are ignored.
        if ("AP_SSID_INFO".equals(cmdInfo.getTopic())) {
            if (isChanged) {
                isChanged = false;
                ToastUtil.showToastShort(getString(R.string.setting_successed));
            }
            // Params are read as a string map; a missing "ssid" leaves currentSsid null, and the
            // later send then uses null.
            currentSsid = cmdInfo.getParams().get("ssid");
            currentPwd = cmdInfo.getParams().get("pwd");
            // The value "null" is treated as no password. A missing value also becomes "", so
            // currentPwd is never null after this reply.
            if ("null".equals(currentPwd)) {
                currentPwd = "";
            } else if (currentPwd == null) {
                currentPwd = "";
            }

            // Caches the password in preferences under the SSID as key; an immediate change in
            // handlePasswordEffect removes this entry again.
            if (!TextUtils.isEmpty(currentSsid)) {
                PreferencesHelper.putStringValue(mApplication, currentSsid, currentPwd);
            }
        }
    }
}
