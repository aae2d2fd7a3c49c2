/*
 * Launch screen that only lets the user into MainActivity after the stored
 * "has_agreed_with_agreement" flag is true, location and storage permissions are granted, GPS is
 * on, and any storage migration is handled. onCreate shows either the welcome views or the policy
 * dialog, then starts checkPermissions, which requests one permission group at a time;
 * onRequestPermissionsResult calls it again until both groups are granted and then moves on to
 * enter. enter re-reads the flag, checks the GPS provider on API 23+, then checkStorageValue
 * either starts the migration dialog chain or posts a delayed start of MainActivity on the shared
 * handler. Every NotifyDialog field is built lazily by its show method and set back to null by its
 * dismiss method, and onDestroy clears them all along with pending handler work.
 */
package com.lanvaria.normalwifi.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.interfaces.OnClickStateListener;
import com.lanvaria.normalwifi.ui.base.BaseActivity;
import com.lanvaria.normalwifi.ui.dialog.NotifyDialog;
import com.lanvaria.normalwifi.ui.dialog.PolicyDialog;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.PreferencesHelper;
import com.lanvaria.normalwifi.util.StorageHelper;
import com.lanvaria.normalwifi.util.ToastUtil;

public class FlashActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes matched in onActivityResult, onRequestPermissionsResult and
     * showRequestPermissionDialog; LOCATION and SDCARD go to requestPermissions, GPS goes to
     * startActivityForResult for the location settings screen.
     */
    private static final int PERMISSION_REQUEST_CODE_LOCATION = 110;
    private static final int PERMISSION_REQUEST_CODE_SDCARD = 111;
    private static final int PERMISSION_REQUEST_CODE_SETTINGS = 112;
    private static final int PERMISSION_REQUEST_CODE_CAMERA = 113;
    private static final int PERMISSION_REQUEST_CODE_MICROPHONE = 114;
    private static final int PERMISSION_REQUEST_CODE_PHONE_STATE = 115;
    private static final int PERMISSION_REQUEST_CODE_GPS = 4356;

    private Button mStartButton;
    /**
     * Created when the activity is constructed, so it posts to that thread's looper; onDestroy
     * removes its callbacks so a pending MainActivity launch cannot run after the activity is
     * gone.
     */
    private final Handler handler = new Handler();

    /**
     * Each dialog field stays null until its show method builds it and is reset to null by its
     * dismiss method, so the next show builds a fresh dialog.
     */
    private NotifyDialog notifyDialog;
    private NotifyDialog requestPermissionDialog;
    private NotifyDialog notifyGpsDialog;
    private NotifyDialog moveDirTipsDialog;
    private NotifyDialog movingDialog;
    private NotifyDialog moveFailedDialog;

    /**
     * checkStorageValue stores the caller's delay here before showing the migration dialog,
     * because that dialog's buttons and the move callbacks run later and pass this value to
     * enterHome.
     */
    private long mDelay = 2000L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);

        // StorageHelper must be initialised before checkStorageValue and onDestroy call
        // getInstance.
        if (!StorageHelper.isInit()) {
            StorageHelper.init(getApplicationContext());
        }

        LinearLayout layoutAgreement = findViewById(R.id.agreement_layout);
        ImageView viewWelcome = findViewById(R.id.welcome_view);
        TextView textView = findViewById(R.id.welcome_text);
        SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mApplication);
        // The same key is written by the policy dialog's confirm button and by the agreement
        // checkbox, and enter reads it again, so the flag is the single gate for entering.
        boolean hasAgreed = preferences.getBoolean("has_agreed_with_agreement", false);
        if (hasAgreed) {
            layoutAgreement.setVisibility(View.GONE);
            viewWelcome.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
        } else {
            //显示隐私政策对话框
            layoutAgreement.setVisibility(View.GONE);
            viewWelcome.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            // The flag is stored before enter(100) because enter returns early when it is false;
            // onCancel takes no action.
            PolicyDialog.newInstance(new OnClickStateListener() {
                @Override
                public void onConfirm() {
                    PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", true);
                    enter(100L);
                }

                @Override
                public void onCancel() {

                }
            }).show(getSupportFragmentManager(), "policy_dialog");
        }

        TextView policyTextView = findViewById(R.id.user_agreement_text);
        CheckBox checkBox = findViewById(R.id.agreement_checkbox);
        checkBox.setOnCheckedChangeListener(onCheckedChangeListener);

        setSpannableText(policyTextView);

        mStartButton = findViewById(R.id.start_button);
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(this);
        // The permission flow starts even before agreement; in that case it ends in enter's early
        // return, and the policy dialog's confirm later calls enter again.
        checkPermissions();

        mWifiHelper.isWifiOpen();
    }

    private void setSpannableText(TextView textView) {
        String userAgreement = getString(R.string.user_agreement);
        String privacyPolicy = getString(R.string.privacy_policy);
        String text = getString(R.string.agree_with) + " " + privacyPolicy;
        int privacyStart = text.indexOf(privacyPolicy);
        int privacyEnd = privacyStart + privacyPolicy.length();
        int startAgreement = text.indexOf(userAgreement);

        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // Tapping the span opens UserAgreementActivity and passes the policy page address in the
        // "protocol_url" extra.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(FlashActivity.this, UserAgreementActivity.class);
                intent.putExtra("protocol_url", "https://www.vendor.example/business/#privacypolicy");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Colours the link light blue and underlines it, overriding the default link style
                // from super.
                ds.setColor(getResources().getColor(android.R.color.holo_blue_light));
                ds.setUnderlineText(true);
            }
        }, privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Entry path for the permission and GPS flows; it uses 50 ms, shorter than the 100 ms used
     * after user confirmation.
     */
    private void tryToEnterMainActivity() {
        enter(50L);
    }

    /**
     * Gates in order: agreement flag, then on API 23+ the GPS provider and storage migration.
     * Below API 23 it goes straight to enterHome, skipping both checks.
     */
    private void enter(long delay) {
        SharedPreferences preferences = PreferencesHelper.getSharedPreferences(mApplication);
        boolean hasAgreed = preferences.getBoolean("has_agreed_with_agreement", false);
        if (!hasAgreed) {
            Dbug.e(getClass().getSimpleName(), "You are not allowed to enter without agree with the user agreement");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // A null LocationManager counts as GPS enabled, so the flow continues instead of
            // showing the GPS dialog.
            if (locationManager == null || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                checkStorageValue(delay);
            } else {
                showNotifyGPSDialog();
            }
        } else {
            enterHome(delay);
        }
    }

    private void checkStorageValue(long delay) {
        if (StorageHelper.getInstance().isNeedMoveFiles()) {
            mDelay = delay;
            showMoveDirTipsDialog();
        } else {
            enterHome(delay);
        }
    }

    /**
     * 进入MainActivity
     *
     * @param delay delay
     */
    private void enterHome(long delay) {
        // Starts MainActivity after the delay and finishes this activity, so Back from
        // MainActivity does not return to the launch screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FlashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, delay);
    }

    /**
     * Requests location first and storage only once location is granted. Each request comes back
     * through onRequestPermissionsResult, which calls this again when everything was granted, e.g.
     * granting location leads to a second call that now requests storage, and a third call reaches
     * tryToEnterMainActivity.
     */
    private void checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                }, PERMISSION_REQUEST_CODE_LOCATION);
            } else if (isPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                }, PERMISSION_REQUEST_CODE_SDCARD);
            } else {
                tryToEnterMainActivity();
            }
        } else {
            tryToEnterMainActivity();
        }
    }

    /**
     * 是否未授予
     *
     * @param permission Manifest.permission.XXX
     * @return true:未授予     false:已授予
     */
    private boolean isPermissionDenied(String permission) {
        // Uses the application context; any result other than PERMISSION_GRANTED counts as denied.
        int flag = ContextCompat.checkSelfPermission(getApplicationContext(), permission);
        return flag != PackageManager.PERMISSION_GRANTED;
    }

    private void showNotifyGPSDialog() {
        if (notifyGpsDialog == null) {
            // "Exit" dismisses the dialog and retries entry, which shows a new GPS dialog if GPS
            // is still off. "Confirm" opens the system location settings, and onActivityResult
            // retries entry when the user returns.
            notifyGpsDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.open_gpg_tip)
                    .setNegativeButton(R.string.dialog_exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNotifyGpsDialog();
                            tryToEnterMainActivity();
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNotifyGpsDialog();
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PERMISSION_REQUEST_CODE_GPS);
                        }
                    })
                    .create();
        }
        // The isShowing check stops the same dialog from being added twice under one tag.
        if (!notifyGpsDialog.isShowing()) {
            notifyGpsDialog.show(getSupportFragmentManager(), "notify_gps_dialog");
        }
    }

    private void dismissNotifyGpsDialog() {
        if (notifyGpsDialog != null) {
            if (notifyGpsDialog.isShowing()) {
                notifyGpsDialog.dismiss();
            }
            // The field is cleared even if the dialog was not showing, so the next show rebuilds
            // it.
            notifyGpsDialog = null;
        }
    }

    /**
     * 提示打开wifi
     */
    private void showWifiEnableDialog() {
        if (notifyDialog == null) {
            // Both buttons continue with checkPermissions; only "yes" asks mWifiHelper to turn
            // Wi-Fi on first.
            notifyDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.open_wifi)
                    .setNegativeButton(R.string.dialog_no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNotifyDialog();
                            checkPermissions();
                        }
                    })
                    .setPositiveButton(R.string.dialog_yes, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissNotifyDialog();
                            mWifiHelper.openWifi();
                            checkPermissions();
                        }
                    }).create();
        }
        if (!notifyDialog.isShowing()) {
            notifyDialog.show(getSupportFragmentManager(), "openWifi");
        }
    }

    private void dismissNotifyDialog() {
        if (notifyDialog != null) {
            if (notifyDialog.isShowing()) {
                notifyDialog.dismiss();
            }
            notifyDialog = null;
        }
    }

    /**
     * 权限设置提示框
     *
     * @param permission  permission
     * @param requestCode requestCode
     */
    private void showRequestPermissionDialog(String permission, int requestCode) {
        // An empty permission name returns without showing anything.
        if (TextUtils.isEmpty(permission)) return;

        String msg = "";
        // Picks the explanation text by request code; an unmatched code leaves the message empty.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_LOCATION:
                msg = getString(R.string.request_location_permission);
                break;
            case PERMISSION_REQUEST_CODE_SDCARD:
                msg = getString(R.string.request_sdcard_permission);
                break;
            case PERMISSION_REQUEST_CODE_SETTINGS:
                msg = getString(R.string.request_write_setting_permission);
                break;
            case PERMISSION_REQUEST_CODE_CAMERA:
                msg = getString(R.string.request_camera_permission);
                break;
            case PERMISSION_REQUEST_CODE_MICROPHONE:
                msg = getString(R.string.request_microphone_permission);
                break;
            case PERMISSION_REQUEST_CODE_PHONE_STATE:
                msg = getString(R.string.request_phone_state_permission);
                break;
            default:
                break;
        }

        if (requestPermissionDialog == null) {
            // "Exit" closes the activity; "grant" runs checkPermissions again, which re-requests
            // whichever group is still denied. Both buttons only clear the field.
            requestPermissionDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(msg)
                    .setNegativeButton(R.string.dialog_exit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissionDialog = null;
                            finish();
                        }
                    })
                    .setPositiveButton(R.string.grant, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestPermissionDialog = null;
                            checkPermissions();
                        }
                    }).create();
        }
        // The dialog is reused while the field is set, so updateMessage puts the current request
        // code's text on it before showing; nothing is shown once the activity is finishing.
        if (!requestPermissionDialog.isShowing() && !isFinishing()) {
            requestPermissionDialog.updateMessage(msg);
            requestPermissionDialog.show(getSupportFragmentManager(), "request_permission_dialog");
        }
    }

    private void dismissRequestPermissionDialog() {
        if (requestPermissionDialog != null) {
            if (requestPermissionDialog.isShowing()) {
                requestPermissionDialog.dismiss();
            }
            requestPermissionDialog = null;
        }
    }

    //region 文件迁移

    /**
     * 显示提示框
     */
    private void showMoveDirTipsDialog() {
        // Asks whether to migrate stored files. "Cancel" goes home with the saved delay. "Confirm"
        // starts StorageHelper.moveDirectory and then closes this prompt; the listener shows
        // progress on start, and on finish or error leads to enterHome, directly or through the
        // failed dialog.
        if (moveDirTipsDialog == null) {
            moveDirTipsDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(R.string.backup_storage_tips)
                    .setNegativeButton(R.string.dialog_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissMoveDirTipsDialog();
                            enterHome(mDelay);
                        }
                    })
                    .setPositiveButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StorageHelper.getInstance().moveDirectory(new StorageHelper.OnMoveFileListener() {
                                @Override
                                public void onMoveStart(String oldDir, String newDir) {
                                    showMovingDialog();
                                }

                                @Override
                                public void onMoveFinish(String targetDir) {
                                    // On success the progress dialog closes, a toast reports it,
                                    // and MainActivity opens with the saved delay.
                                    dismissMovingDialog();
                                    Dbug.i(tag, "onMoveFinish targetPath=" + targetDir);
                                    ToastUtil.showToastShort(getString(R.string.move_files_success));
                                    enterHome(mDelay);
                                }

                                @Override
                                public void onMoveError(int status, String info) {
                                    // On error the status and info are logged and the failed
                                    // dialog is shown; its button still continues to MainActivity.
                                    dismissMovingDialog();
                                    Dbug.e(tag, "onMoveError:code=" + status + ", msg=" + info);
                                    String msg = getString(R.string.move_files_failed);
                                    showMoveFailedDialog(msg);
                                }
                            });
                            dismissMoveDirTipsDialog();
                        }
                    })
                    .create();
        }
        // Showing is skipped once the activity is finishing or destroyed.
        if (!moveDirTipsDialog.isShowing() && !isFinishing() && !isDestroyed()) {
            moveDirTipsDialog.show(getSupportFragmentManager(), "move_dir_dialog");
        }
    }

    private void dismissMoveDirTipsDialog() {
        if (moveDirTipsDialog != null) {
            if (moveDirTipsDialog.isShowing()) {
                moveDirTipsDialog.dismiss();
            }
            moveDirTipsDialog = null;
        }
    }

    /**
     * 显示“文件转移中”提示框
     */
    private void showMovingDialog() {
        if (movingDialog == null) {
            // Has a progress bar and no buttons, so it closes only through dismissMovingDialog
            // from the move callbacks or onDestroy.
            movingDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .enableProgressBar(true)
                    .setMessage(R.string.moving_files)
                    .create();
        }
        if (!movingDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            movingDialog.show(getSupportFragmentManager(), "moving_dialog");
        }
    }

    private void dismissMovingDialog() {
        if (movingDialog != null) {
            if (movingDialog.isShowing()) {
                movingDialog.dismiss();
            }
            movingDialog = null;
        }
    }

    /**
     * 显示“文件转移失败”提示框
     */
    private void showMoveFailedDialog(String msg) {
        if (moveFailedDialog == null) {
            // The message is set only when the dialog is built; the neutral button closes it and
            // continues to MainActivity with the saved delay.
            moveFailedDialog = new NotifyDialog.Builder(this)
                    .setTitle(R.string.dialog_tips)
                    .setMessage(msg)
                    .setNeutralButton(R.string.dialog_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissMoveFailedDialog();
                            enterHome(mDelay);
                        }
                    })
                    .create();
        }
        if (!moveFailedDialog.isShowing() && !isDestroyed() && !isFinishing()) {
            moveFailedDialog.show(getSupportFragmentManager(), "show_move_failed_dialog");
        }
    }

    private void dismissMoveFailedDialog() {
        if (moveFailedDialog != null) {
            if (moveFailedDialog.isShowing()) {
                moveFailedDialog.dismiss();
            }
            moveFailedDialog = null;
        }
    }
    //endregion 文件迁移

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases StorageHelper, drops any pending delayed launch, then dismisses and clears
        // every dialog field.
        StorageHelper.getInstance().destroy();
        handler.removeCallbacksAndMessages(null);
        dismissNotifyDialog();
        dismissNotifyGpsDialog();
        dismissRequestPermissionDialog();
        dismissMoveDirTipsDialog();
        dismissMovingDialog();
        dismissMoveFailedDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings retries entry whatever the result code is, because
        // enter checks the GPS provider again.
        if (requestCode == PERMISSION_REQUEST_CODE_GPS) {
            tryToEnterMainActivity();
        } else if (requestCode == PERMISSION_REQUEST_CODE_SETTINGS) {
            // Below API 23, or when system-settings write access is still missing, the explanation
            // dialog is shown; otherwise the permission checks resume.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !Settings.System.canWrite(getApplicationContext())) {
                showRequestPermissionDialog(Manifest.permission.WRITE_SETTINGS, requestCode);
            } else {
                checkPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array returns without continuing the permission flow.
        if (grantResults.length == 0) return;

        // Only the first denied entry is handled. If its rationale should not be shown, the
        // activity finishes; otherwise the explanation dialog appears. For example, [GRANTED,
        // DENIED] for location with rationale allowed shows the dialog for ACCESS_COARSE_LOCATION.
        // checkNext stays true only when every result was granted.
        boolean checkNext = true;
        for (int i = 0; i < grantResults.length; i++) {
            int result = grantResults[i];
            Dbug.w(tag, "requestCode : " + requestCode + " ,result = " + result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                //获取权限被拒绝, 用户选择了不再提醒、将不再弹窗请求授权
                String per = null;
                // Guards against a results array longer than the permissions array; an entry
                // without a name is skipped and does not stop the next check.
                if (i < permissions.length) {
                    per = permissions[i];
                }
                if (per != null) {
                    Dbug.w(tag, "permission : " + per);
                    checkNext = false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per)) {
                        finish();
                    } else {
                        showRequestPermissionDialog(per, requestCode);
                    }
                    break;
                }
            }
        }
        if (checkNext) {
            checkPermissions();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Keeps the start button, the stored flag and the button background in sync with the checkbox.
     * Unchecking writes false, so later calls to enter refuse to proceed.
     */
    private final CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mStartButton.setEnabled(isChecked);
            PreferencesHelper.putBooleanValue(mApplication, "has_agreed_with_agreement", isChecked);
            if (isChecked) {
                mStartButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_orange_gradient, null));
            } else {
                mStartButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_gray_gradient, null));
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The start button uses a 100 ms delay; enter still checks the flag and the remaining
        // gates.
        if (mStartButton == v) {
            enter(100L);
        }
    }
}
