/*
 * Lets the user switch the device's Wi-Fi mode with a radio group. The initial choice comes from
 * the application's stored device settings. A change is sent through the shared client, and the
 * selection is reverted if the send response is not 1. While the fragment is started it also
 * observes the command bus and shows a success or failure toast for replies on the WIFI_MODE
 * topic.
 */
package com.lanvaria.normalwifi.ui.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * Observes CmdInfo replies only between onStart and onStop, when it is registered on the command
 * bus.
 */
public final class DeviceWiFiChannelFragment extends BaseFragment implements IObserver<CmdInfo> {
    private RadioGroup rgDeviceWiFiChannel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the activity toolbar title before the layout is inflated; this is skipped if the
        // fragment has no activity.
        initToolbar();
        View rootView = inflater.inflate(R.layout.fragment_device_wifi_channel, container, false);

        rgDeviceWiFiChannel = rootView.findViewById(R.id.device_wifi_channel);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored mode string is parsed as a number and used directly as the child position, so
        // "1" checks the second button. The check happens before the listener is attached, so it
        // sends nothing to the device.
        int currentChannel = Integer.parseInt(mApplication.getDeviceSettingInfo().getWifiMode());
        ((RadioButton) rgDeviceWiFiChannel.getChildAt(currentChannel)).setChecked(true);
        rgDeviceWiFiChannel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, int checkedId) {
                // Keeps this listener so the revert below can reattach it after detaching it.
                final RadioGroup.OnCheckedChangeListener listener = this;
                int index = radioGroup.indexOfChild(rgDeviceWiFiChannel.findViewById(checkedId));
                // The second child maps to mode "1"; the first child, or any other position, maps
                // to "0".
                String mode = index == 1 ? "1": "0";
                Dbug.i(tag, "index " + index + ", mode " + mode);
                // The outcome arrives twice: a send code here, and later a WIFI_MODE reply through
                // onCommand.
                ClientManager.getClient().tryToSetWiFiMode(mode, new SendResponse() {
                    @Override
                    public void onResponse(Integer integer) {
                        // Revert to the device's current mode if the change was rejected, with the
                        // listener off so the mode is not sent again
                        if (integer != 1) {
                            rgDeviceWiFiChannel.setOnCheckedChangeListener(null);
                            ((RadioButton) rgDeviceWiFiChannel.getChildAt(Integer.parseInt(mApplication.getDeviceSettingInfo().getWifiMode()))).setChecked(true);
                            rgDeviceWiFiChannel.setOnCheckedChangeListener(listener);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so replies are only handled while the fragment is
        // visible.
        CommandBus.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        CommandBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCommand(CmdInfo info) {
        // A nonzero error type is a failure, which is logged for every topic. Only WIFI_MODE
        // replies produce a toast; other successful topics are ignored.
        if (info.getErrorType() != 0) {
            Dbug.e(tag, "onCommand:" + info);
            if ("WIFI_MODE".equals(info.getTopic()))
                ToastUtil.showToastShort(getString(R.string.setting_failed));
            return;
        }
        if ("WIFI_MODE".equals(info.getTopic()))
            ToastUtil.showToastShort(getString(R.string.setting_successed));
    }

    private void initToolbar() {
        // The title view lives in the host activity, so nothing can be set when the fragment is
        // detached.
        if (getActivity() == null) return;
        TextView tv_toolbar_title = getActivity().findViewById(R.id.toolbar_title);
        tv_toolbar_title.setText(getString(R.string.wifi_channel));
    }
} // end of DeviceWiFiChannelFragment class
