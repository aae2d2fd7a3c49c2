/*
 * Shows the device's photo quality as a radio group and asks the device to switch quality when the
 * user checks another button. The checked button's position in the group is the index sent with
 * tryToSetPhotoQuality, and the initial check comes from the application's stored device settings.
 * While started, the fragment also listens on the command bus and shows a success or failure toast
 * for PHOTO_QUALITY commands, judged by their error type.
 */
package com.lanvaria.normalwifi.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.lanvaria.normalwifi.R;
import com.lanvaria.normalwifi.device.cmd.CommandBus;
import com.lanvaria.normalwifi.device.cmd.IObserver;
import com.lanvaria.normalwifi.ui.base.BaseFragment;
import com.lanvaria.normalwifi.util.ClientManager;
import com.lanvaria.normalwifi.util.Dbug;
import com.lanvaria.normalwifi.util.ToastUtil;

public class DevicePhotoQualityFragment  extends BaseFragment implements IObserver<CmdInfo> {

    private RadioGroup radioGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initToolbar();
        View view = inflater.inflate(R.layout.fragment_device_setting_photo_qulity, container, false);
        radioGroup = view.findViewById(R.id.photo_qulity_radio_group);
        // The stored index is used directly as a child position, so it must be below the group's
        // child count, and that child must be a RadioButton.
        final int currentQualityIndex = mApplication.getDeviceSettingInfo().getPhotoQualityIndex();
        ((RadioButton)radioGroup.getChildAt(currentQualityIndex)).setChecked(true);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Kept so the response callback can reattach this same listener after detaching
                // it.
                final RadioGroup.OnCheckedChangeListener listener = this;
                // The button's position in the group is what gets sent, not its view id; for
                // example, checking the third button sends index 2.
                int index = group.indexOfChild(radioGroup.findViewById(checkedId));
                ClientManager.getClient().tryToSetPhotoQuality(index, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        // Only 1 counts as accepted. Otherwise the device's current quality is
                        // checked again with the listener off, so nothing is resent.
                        if (integer != 1) {
                            ToastUtil.showToastShort(mApplication.getString(R.string.setting_failed));
                            radioGroup.setOnCheckedChangeListener(null);
                            ((RadioButton)radioGroup.getChildAt(mApplication.getDeviceSettingInfo().getPhotoQualityIndex())).setChecked(true);
                            radioGroup.setOnCheckedChangeListener(listener);
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so command results only produce toasts while the
        // fragment is started.
        CommandBus.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandBus.getInstance().unregister(this);
    }

    @Override
    public void onCommand(CmdInfo cmdInfo) {
        // Any nonzero error type counts as a failure and is logged for every topic, but only
        // PHOTO_QUALITY commands show a toast.
        if (cmdInfo.getErrorType() != 0) {
            Dbug.e(tag, "onCommand:" + cmdInfo);
            if ("PHOTO_QUALITY".equals(cmdInfo.getTopic())) {
                ToastUtil.showToastShort(getString(R.string.setting_failed));
            }
        } else {
            if ("PHOTO_QUALITY".equals(cmdInfo.getTopic())) {
                ToastUtil.showToastShort(getString(R.string.setting_successed));
            }
        }
    }


    private void initToolbar() {
        // Without an attached activity the toolbar title can't be looked up, so it is left as it
        // is.
        if(getActivity() == null) return;
        TextView title = getActivity().findViewById(R.id.toolbar_title);
        title.setText(getString(R.string.photo_quality));
    }
}
